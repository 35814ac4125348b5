/*
 * Previews a finished scan on two tabs: a zoomable PDFView of the file named by the pdf_path
 * extra, and a three-column grid of the page images from img_path. The tabs toggle which of the
 * two views is shown. The right title button opens ScanHistoryActivity with request code 5. When
 * that screen returns RESULT_OK, this one also sets RESULT_OK and finishes, so a successful edit
 * closes the chain back to whoever opened this screen.
 */
package com.lanlevio.tools.scanner.scanlibrary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.utils.DensityUtil;
import com.lanlevio.tools.utils.UmengUtils;
import com.bumptech.glide.Glide;
import com.wdeo3601.pdfview.PDFView;

import java.io.File;
import java.util.List;

public class ScanPreActivity extends BaseActivity {

    TextView pdfTab;
    TextView imgTab;
    PDFView pdfView;
    RecyclerView imgRecycleView;

    String pdfPath;
    List<String> imgPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pre_layout);
        showBack();
        // The right title view is restyled as a padded white-on-blue button and routed to this
        // activity's onClick.
        TextView tv = findViewById(R.id.right_tv);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(DensityUtil.dp2px(12), DensityUtil.dp2px(4)
                , DensityUtil.dp2px(12), DensityUtil.dp2px(4));
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.complement);
        tv.setBackgroundResource(R.drawable.blue_corner_bg);
        tv.setOnClickListener(this);

        pdfTab = findViewById(R.id.pdf);
        imgTab = findViewById(R.id.img);
        pdfView = findViewById(R.id.pdfView);
        imgRecycleView = findViewById(R.id.img_list);

        pdfTab.setOnClickListener(this);
        imgTab.setOnClickListener(this);

        // Both extras are required. A missing pdf_path makes new File throw, and a missing
        // img_path leaves the grid adapter's size calls on a null list.
        pdfPath = getIntent().getStringExtra("pdf_path");
        imgPaths = getIntent().getStringArrayListExtra("img_path");
        setTitle(new File(pdfPath).getName());

        initPdf();
        initRecycle();

        // Goes through onClick's pdf case to start on the PDF tab. That case returns without
        // restyling when the PDF view is already visible.
        pdfTab.performClick();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.pdf:
                // Each tab returns early when its view is already showing, so repeated taps change
                // nothing.
                if (pdfView.getVisibility() == View.VISIBLE) {
                    return;
                }
                pdfTab.setBackgroundResource(R.drawable.ffffff_radio_4);
                pdfView.setVisibility(View.VISIBLE);
                imgRecycleView.setVisibility(View.GONE);
                imgTab.setBackgroundResource(R.drawable.trans);
                break;
            case R.id.img:
                if (imgRecycleView.getVisibility() == View.VISIBLE) {
                    return;
                }
                imgTab.setBackgroundResource(R.drawable.ffffff_radio_4);
                imgRecycleView.setVisibility(View.VISIBLE);
                pdfView.setVisibility(View.GONE);
                pdfTab.setBackgroundResource(R.drawable.trans);
                break;
            case R.id.right_tv:
                UmengUtils.track("click_scan_complement");
                // Request code 5 ties this launch to the check in onActivityResult.
                Intent intent = new Intent(this, ScanHistoryActivity.class);
                startActivityForResult(intent, 5);
                break;
        }
    }

    private void initPdf() {
        // Keeps up to 3 pages offscreen and allows zooming up to 10x, then loads the PDF from its
        // local path.
        pdfView.setOffscreenPageLimit(3);
        pdfView.isCanZoom(true);
        pdfView.setMaxScale(10F);
        pdfView.showPdfFromPath(pdfPath);
    }


    private void initRecycle() {
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        imgRecycleView.setLayoutManager(manager);
        ImageAdapter adapter = new ImageAdapter();
        imgRecycleView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes success up from ScanHistoryActivity, which sets RESULT_OK only after its own
        // editor returned RESULT_OK.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(ScanPreActivity.this).inflate(R.layout.scan_pre_img_item_layout, viewGroup, false);
            ImageHolder holder = new ImageHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder imageHolder, int i) {
            // Pages load straight from their file paths in list order, so grid position i is page
            // i + 1.
            Glide.with(ScanPreActivity.this).load(imgPaths.get(i)).into(imageHolder.imgIv);
            // Shows a one-based page counter: position 2 of 5 images reads 3/5.
            imageHolder.countTv.setText((i + 1) + "/" + imgPaths.size());
        }

        @Override
        public int getItemCount() {
            return imgPaths.size();
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imgIv;
        TextView countTv;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            imgIv = itemView.findViewById(R.id.image_view);
            countTv = itemView.findViewById(R.id.count_view);

        }
    }

}
