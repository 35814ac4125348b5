/*
 * Lists saved scans, newest first, from the private "scan_history" preferences, where each value
 * is a ScanLocalInfo stored as Gson JSON and each entry is removed by its PDF path. The adapter,
 * the delete-all dialog and the per-row delete all work on the one shared infos list, so every
 * removal must update both that list and the adapter. Deleting a scan removes its PDF, its
 * preference entry, each page's source and clipped image, and its thumbnail. Editing opens
 * EditScanActivity with request code 5, and a successful result is passed back up before this
 * screen closes.
 */
package com.lanlevio.tools.scanner.scanlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lanlevio.tools.scanner.model.ScanLocalInfo;
import com.lanlevio.tools.utils.UmengUtils;
import com.android.screenrecorder.helper.ScreenFileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class ScanHistoryActivity extends BaseActivity {

    RecyclerView recyclerView;

    /**
     * Backing list for the adapter. Only initData adds to it, once from onCreate, and the delete
     * handlers shrink it in place; it is never reloaded from preferences.
     */
    List<ScanLocalInfo> infos = new ArrayList<>();

    HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_history_layout);
        showBack();
        setTitle(R.string.scan_history_file);
        showTitleRightTv(0);

        recyclerView = findViewById(R.id.recycle_view);

        // Runs before the adapter is attached, so the first layout already counts the loaded
        // records without any notify call.
        initData();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);


    }

    private void initData() {
        // getAll returns every entry in the file. The cast assumes each value is a JSON string,
        // and entries with empty values are skipped rather than parsed.
        Map<String, String> map = (Map<String, String>) getSharedPreferences("scan_history", Context.MODE_PRIVATE).getAll();
        map.forEach(new BiConsumer<String, String>() {
            @Override
            public void accept(String path, String json) {
                if (!TextUtils.isEmpty(json))
                    infos.add(new Gson().fromJson(json, ScanLocalInfo.class));
            }
        });
        // newest first
        Collections.sort(infos, new Comparator<ScanLocalInfo>() {
            @Override
            public int compare(ScanLocalInfo o1, ScanLocalInfo o2) {
                // Each time is divided by 1000 before comparing, newest first. With o2.time 5000
                // and o1.time 3000 the result is 5 - 3 = 2, which is positive, so o1 sorts after
                // o2. Times within the same thousand compare equal.
                return (int) ((o2.time / 1000) - (o1.time / 1000));
            }
        });
    }

    @Override
    public void clickRightTv(View v) {
        CommonDialogHelper helper = new CommonDialogHelper();
        helper.setTitle(getString(R.string.delete_record_dialog_title));
        helper.setDesc(getString(R.string.delete_record_dialog_desc));
        helper.setOkText(getString(R.string.comfirm));
        helper.setConfirmBtBg(getDrawable(R.drawable.install_app_bt_bg));
        helper.setClickAction(new CommonDialogHelper.ActionListener() {
            @Override
            public void clickOk() {
                for (ScanLocalInfo info : infos) {
                    File file = new File(info.pdfPath);
                    file.delete();

                    // commit writes synchronously, once per record, so each entry is gone from
                    // preferences before the next scan is handled.
                    getSharedPreferences("scan_history", Context.MODE_PRIVATE).edit().remove(info.pdfPath).commit();

                    // Each page file is deleted only if it exists, so files that were already
                    // removed are skipped quietly.
                    for (EditScanActivity.ClipInfo clipInfo : info.infos) {
                        File page = new File(clipInfo.sourceFilePath);
                        if (page.exists()) {
                            page.delete();
                        }
                        page = new File(clipInfo.clipFilePath);
                        if (page.exists()) {
                            page.delete();
                        }
                    }

                    // A scan whose thumbnail could not be made has none to delete.
                    if (info.thumbPath != null && (file = new File(info.thumbPath)).exists()) {
                        file.delete();
                    }

                }
                // Cleared only after the loop, because changing infos while the for-each iterates
                // over it would throw ConcurrentModificationException.
                infos.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void clickCancel() {

            }
        });
        helper.showDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5 is the request code used when opening EditScanActivity below.
        // Passing the result up and finishing lets an activity that opened this one with code 5
        // close as well.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {
        @NonNull
        @Override
        public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ScanHistoryActivity.this).inflate(R.layout.scan_history_item_list, parent, false);
            HistoryHolder holder = new HistoryHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryHolder holder, int i) {
            ScanLocalInfo info = infos.get(i);
            // The thumbnail is center-cropped with 60-pixel rounded corners.
            // applyDefaultRequestOptions sets these on the request manager taken from the image
            // view's context, not only on this one load.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(60)).centerCrop();
            Glide.with(holder.imageView.getContext())
                    .applyDefaultRequestOptions(options)
                    .load(info.thumbPath).into(holder.imageView);
            File file = new File(info.pdfPath);
            holder.recordNameTv.setText(file.getName());
            // The time shown is the PDF file's last-modified time as formatted by ScreenFileUtils,
            // not the stored info.time used for sorting.
            holder.recordTimeTv.setText(ScreenFileUtils.INSTANCE.getFileLastModifiedTime(new File(info.pdfPath)));

            holder.durationTv.setText(getString(R.string.total_page, String.valueOf(info.pageCount)));

            // Per-row delete runs the same file and preference cleanup as delete-all, but only for
            // this row's scan, after the same confirmation dialog.
            holder.deleteView.setOnClickListener(v -> {
                CommonDialogHelper helper = new CommonDialogHelper();
                helper.setTitle(getString(R.string.delete_record_dialog_title));
                helper.setDesc(getString(R.string.delete_record_dialog_desc));
                helper.setOkText(getString(R.string.comfirm));
                helper.setConfirmBtBg(getDrawable(R.drawable.install_app_bt_bg));
                helper.setClickAction(new CommonDialogHelper.ActionListener() {
                    @Override
                    public void clickOk() {
                        // the bound position is stale after earlier removals
                        int position = infos.indexOf(info);
                        if (position < 0) {
                            return;
                        }
                        // The row is removed from the list and the adapter before any file is
                        // touched. File.delete reports failure by returning false rather than
                        // throwing, so the list updates either way.
                        infos.remove(position);
                        notifyItemRemoved(position);

                        File file = new File(info.pdfPath);
                        file.delete();

                        getSharedPreferences("scan_history", Context.MODE_PRIVATE).edit().remove(info.pdfPath).commit();

                        for (EditScanActivity.ClipInfo clipInfo : info.infos) {
                            File page = new File(clipInfo.sourceFilePath);
                            if (page.exists()) {
                                page.delete();
                            }
                            page = new File(clipInfo.clipFilePath);
                            if (page.exists()) {
                                page.delete();
                            }
                        }

                        // A scan whose thumbnail could not be made has none to delete.
                        if (info.thumbPath != null && (file = new File(info.thumbPath)).exists()) {
                            file.delete();
                        }

                    }

                    @Override
                    public void clickCancel() {

                    }
                });
                helper.showDialog(ScanHistoryActivity.this);
            });
            holder.shareView.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(ScanHistoryActivity.this, "com.lanlevio.tools.fileProvider", new File(info.pdfPath));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("application/pdf");
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(info.pdfPath)));
                    intent.setType("application/pdf");
                }

                startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
            });
            holder.editView.setOnClickListener(v -> {
                // Collects one image path per page, in page order, to reopen the scan in the
                // editor.
                ArrayList<String> list = new ArrayList<>();
                // prefer the clipped image, fall back to the source
                info.infos.forEach(new Consumer<EditScanActivity.ClipInfo>() {
                    @Override
                    public void accept(EditScanActivity.ClipInfo info) {
                        if (TextUtils.isEmpty(info.clipFilePath)) {
                            list.add(info.sourceFilePath);
                        } else {
                            list.add(info.clipFilePath);
                        }
                    }
                });
                UmengUtils.track("click_scan_history_edit");
                // The is_id flag and the data path list are the extras the editor is given.
                // Request code 5 is the one matched in onActivityResult.
                Intent intent = new Intent(ScanHistoryActivity.this, EditScanActivity.class);
                intent.putExtra("is_id", info.isIdCard);
                intent.putStringArrayListExtra("data", list);
                startActivityForResult(intent, 5);
            });
        }

        @Override
        public int getItemCount() {
            // Reads the live list, so the count reflects removals as soon as they happen.
            return infos.size();
        }
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    class HistoryHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView recordNameTv;
        public TextView recordTimeTv;
        public TextView durationTv;
        public View deleteView;
        public View shareView;
        public View editView;

        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            recordTimeTv = itemView.findViewById(R.id.record_time_tv);
            recordNameTv = itemView.findViewById(R.id.record_name_tv);
            durationTv = itemView.findViewById(R.id.duration_tv);

            deleteView = itemView.findViewById(R.id.delete_view);
            shareView = itemView.findViewById(R.id.share_view);
            editView = itemView.findViewById(R.id.edit_view);

        }
    }
}
