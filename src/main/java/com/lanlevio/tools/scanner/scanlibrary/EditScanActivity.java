/*
 * Multi-page editor for scanned images: a ViewPager2 shows one EditFragment per entry of
 * clipInfos, and that list is the shared state for everything else. Each ClipInfo holds a page's
 * source file, the path of its latest edited copy and its saved crop corners; fragments read and
 * update it by index through getClipInfo and upDataClipInfo. Toolbar clicks forward rotate and
 * filter actions to the current fragment, open a drag-to-sort panel or delete the current page.
 * They also fetch more pages from CameraActivity with request 5, or build a PDF and open
 * ScanPreActivity with request 6. Each fragment keeps the index it was created with, so sorting
 * and deleting replace the pager adapter rather than notify it.
 */
package com.lanlevio.tools.scanner.scanlibrary;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lanlevio.tools.scanner.CameraActivity;
import com.lanlevio.tools.scanner.utils.PdfUtils;
import com.lanlevio.tools.utils.UmengUtils;
import com.lanlevio.tools.widget.DragGridView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

public class EditScanActivity extends BaseActivity {

    /**
     * The list index is the page position used by fragments, both pager adapters and the counter.
     * Pages are appended on creation and on camera results, swapped while sorting and removed on
     * delete.
     */
    List<ClipInfo> clipInfos = new ArrayList<>();
    ViewPager2 viewPager;
    TextView titleTv;
    RecyclerView recyclerView;
    ImageView leftIv, rightIv;
    TextView currentPageTv;
    EditFragmentAdapter adapter;
    /**
     * Handed to every EditFragment; when false, each page starts with a full-image crop.
     */
    boolean autoClip;
    View bottomView;
    LinearLayout actionContainer;
    /**
     * Passed to PdfUtils.toPDF when the preview PDF is built.
     */
    boolean isId;
    /**
     * When true, back_iv replaces the back button, so leaving closes the editor instead of opening
     * the camera.
     */
    boolean isEditModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scan_layout);

        List<String> data = getIntent().getStringArrayListExtra("data");
        // With no pages, initView never runs and the view fields stay null.
        if (null == data || data.size() == 0) return;
        for (String s : data) {
            // An empty clipFilePath means the page has no edited copy yet, so readers fall back to
            // sourceFilePath.
            clipInfos.add(new ClipInfo(s, "", null));
        }
        autoClip = getIntent().getBooleanExtra("autoClip", false);
        isId = getIntent().getBooleanExtra("is_id", false);
        isEditModel = getIntent().getBooleanExtra("is_edit_model", false);
        initView();
    }

    private void initView() {
        setStatueBarColor(Color.WHITE);
        View view = findViewById(R.id.back);
        view.setOnClickListener(this);
        if (isEditModel) {
            View backIv = findViewById(R.id.back_iv);
            backIv.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            backIv.setOnClickListener(this);
        }
        titleTv = findViewById(R.id.title_tv);
        viewPager = findViewById(R.id.pager);
        leftIv = findViewById(R.id.left);
        rightIv = findViewById(R.id.right);
        currentPageTv = findViewById(R.id.current_page);
        findViewById(R.id.rotate).setOnClickListener(this);
        findViewById(R.id.sort).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.lvjing).setOnClickListener(this);
        findViewById(R.id.preview).setOnClickListener(this);
        // The counter is 1-based: the first of three pages reads "1/3".
        currentPageTv.setText("1" + "/" + clipInfos.size());
        titleTv.setText(new File(clipInfos.get(0).sourceFilePath).getName());
        adapter = new EditFragmentAdapter();
        viewPager.setAdapter(adapter);
        recyclerView = findViewById(R.id.recycle_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new LvJingAdapter());
        // The filter list starts hidden; the lvjing button swaps it in for the bottom bar, and its
        // first item swaps back.
        recyclerView.setVisibility(View.GONE);
        bottomView = findViewById(R.id.bottom_ll);
        actionContainer = findViewById(R.id.action_container);
        // Consume touches so they don't reach the views underneath the overlay
        actionContainer.setOnTouchListener((view1, motionEvent) -> {
            return true;
        });
        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);

        // A single page cannot move forward, so its right arrow starts disabled.
        if (1 == clipInfos.size()) {
            rightIv.setImageResource(R.drawable.right_disable);
        }
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // position is 0-based, so the third of five pages shows "3/5". The first page
                // disables the left arrow and the last disables the right, so a single page
                // disables both.
                currentPageTv.setText(position + 1 + "/" + clipInfos.size());
                titleTv.setText(new File(clipInfos.get(position).sourceFilePath).getName());
                if (position == 0) {
                    leftIv.setImageResource(R.drawable.left_disable);
                } else {
                    leftIv.setImageResource(R.drawable.left_enable);
                }
                if (position == clipInfos.size() - 1) {
                    rightIv.setImageResource(R.drawable.right_disable);
                } else {
                    rightIv.setImageResource(R.drawable.right_enable);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                Intent cameraIntent = new Intent(this, CameraActivity.class);
                cameraIntent.putExtra("from", "edit");
                // Request code 5 is handled in onActivityResult, which appends the returned images
                // as new pages.
                startActivityForResult(cameraIntent, 5);
                UmengUtils.track("click_scan_goto_action");
                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.rotate:
                // Acts on the fragment of the page on screen; on success the new file is recorded
                // in that page's ClipInfo.
                EditFragment fragment = adapter.getFragment(viewPager.getCurrentItem());
                fragment.rotateImage();
                break;
            case R.id.sort:
                showSort();
                break;
            case R.id.delete:
                deleteFile();
                break;
            case R.id.lvjing:
                UmengUtils.track("click_scan_lvjing");
                bottomView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case R.id.preview:
                // An empty path from toPDF means the conversion failed, so a toast is shown and
                // the editor stays open.
                String pdfPath = PdfUtils.toPDF(clipInfos, isId);
                if (TextUtils.isEmpty(pdfPath)) {
                    Toast.makeText(this, R.string.transform_fial, Toast.LENGTH_SHORT).show();
                    return;
                }
                UmengUtils.track("click_scan_preview");
                Intent intent = new Intent(this, ScanPreActivity.class);
                intent.putExtra("pdf_path", pdfPath);
                ArrayList<String> imgPath = new ArrayList<>();
                for (ClipInfo info : clipInfos) {
                    // Uses the same rule as createFragment: the edited copy when present,
                    // otherwise the source.
                    imgPath.add(TextUtils.isEmpty(info.clipFilePath) ? info.sourceFilePath : info.clipFilePath);
                }
                intent.putStringArrayListExtra("img_path", imgPath);
                startActivityForResult(intent, 6);
                break;
            case R.id.left:
                // These guards keep the pager index within 0 to size - 1.
                if (viewPager.getCurrentItem() == 0) return;
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.right:
                if (viewPager.getCurrentItem() >= clipInfos.size() - 1) return;
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A preview that returns RESULT_OK ends the editor and passes RESULT_OK on to its caller.
        if (requestCode == 6 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_OK && requestCode == 5 && data != null) {
            List<String> newData = data.getStringArrayListExtra("data");
            if (newData == null) return;
            for (String s : newData) {
                clipInfos.add(new ClipInfo(s, "", null));
            }
            adapter.notifyDataSetChanged();
            currentPageTv.setText(viewPager.getCurrentItem() + 1 + "/" + clipInfos.size());
            rightIv.setImageResource(viewPager.getCurrentItem() == clipInfos.size() - 1 ? R.drawable.right_disable : R.drawable.right_enable);
        }
    }

    private void deleteFile() {
        CommonDialogHelper dialogHelper = new CommonDialogHelper();
        dialogHelper.setTitle(getString(R.string.delete_confirm)).setDesc(getString(R.string.delete_desc))
                .setCancelText(getString(R.string.not_delete)).setOkText(getString(R.string.delete));
        dialogHelper.setClickAction(new CommonDialogHelper.ActionListener() {
            @Override
            public void clickOk() {
                // Removes the page on screen and deletes its source file from disk.
                ClipInfo clipInfo = clipInfos.remove(viewPager.getCurrentItem());
                File file = new File(clipInfo.sourceFilePath);
                if (file.exists())
                    file.delete();
                // Deleting the last remaining page closes the editor.
                if (clipInfos.size() == 0) {
                    finish();
                    return;
                }
                // The pages are rebuilt from the shortened list, as after sorting, since each
                // fragment keeps the position and file it was made with; the counter, title and
                // arrows show the page now current.
                int currentItem = Math.min(viewPager.getCurrentItem(), clipInfos.size() - 1);
                adapter = new EditFragmentAdapter();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(currentItem, false);
                currentPageTv.setText(currentItem + 1 + "/" + clipInfos.size());
                titleTv.setText(new File(clipInfos.get(currentItem).sourceFilePath).getName());
                leftIv.setImageResource(currentItem == 0 ? R.drawable.left_disable : R.drawable.left_enable);
                rightIv.setImageResource(currentItem == clipInfos.size() - 1 ? R.drawable.right_disable : R.drawable.right_enable);
            }

            @Override
            public void clickCancel() {

            }
        });
        dialogHelper.showDialog(this);
    }

    /**
     * Keeps the array reference as given and replaces any earlier corners for that index; each
     * fragment's overlay listener calls this.
     */
    public void upDataClipInfo(Point[] clipPoints, int position) {
        ClipInfo clipInfo = clipInfos.get(position);
        clipInfo.clipPoints = clipPoints;
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException, as List.get does.
     */
    public ClipInfo getClipInfo(int position) {
        return clipInfos.get(position);
    }

    /**
     * Fragments are cached by position through weak references so that rotate and filter actions
     * can reach the live page. A page that the pager restored after a recreation, or whose entry
     * was collected, is found by the tag the adapter gave it. Because each
     * fragment's position and file path are fixed when it is created, the whole adapter is
     * replaced after sorting.
     */
    class EditFragmentAdapter extends FragmentStateAdapter {

        /**
         * Weak values let fragments that the pager has dropped be collected. Keys are positions,
         * and each replacement adapter starts with an empty map.
         */
        Map<Integer, WeakReference<EditFragment>> cacheMap = new HashMap<>();

        public EditFragmentAdapter() {
            super(EditScanActivity.this);
        }

        public EditFragment getFragment(int position) {
            if (null != cacheMap.get(position) && null != cacheMap.get(position).get())
                return cacheMap.get(position).get();
            else
                return (EditFragment) getSupportFragmentManager().findFragmentByTag("f" + getItemId(position));
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns a live cached fragment for the position instead of building a second one.
            if (null != cacheMap.get(position) && null != cacheMap.get(position).get())
                return cacheMap.get(position).get();
            EditFragment editFragment = new EditFragment();
            Bundle arg = new Bundle();
            arg.putInt("position", position);
            arg.putBoolean("autoClip", autoClip);
            // The page's edited copy when it has one, so a rebuilt page keeps its rotation.
            ClipInfo clipInfo = clipInfos.get(position);
            arg.putString("file_path", TextUtils.isEmpty(clipInfo.clipFilePath) ? clipInfo.sourceFilePath : clipInfo.clipFilePath);
            editFragment.setArguments(arg);
            // Cached before returning, so getFragment can find the page at once.
            cacheMap.put(position, new WeakReference<>(editFragment));
            return editFragment;
        }

        @Override
        public int getItemCount() {
            return clipInfos.size();
        }
    }

    class LvJingHolder extends RecyclerView.ViewHolder {

        ImageView imgIv;
        TextView textTv;

        public LvJingHolder(@NonNull View itemView) {
            super(itemView);
            imgIv = itemView.findViewById(R.id.img);
            textTv = itemView.findViewById(R.id.text);
        }
    }

    /**
     * The five entries set the length of the filter list; every slot uses the same icon.
     */
    private int[] icons = new int[]{R.drawable.return_icon, R.drawable.return_icon, R.drawable.return_icon, R.drawable.return_icon, R.drawable.return_icon};
    /**
     * A 0 here means the item has no label; only the first item, which closes the list, has none.
     */
    private int[] texts = new int[]{0, R.string.orgin, R.string.light, R.string.ruidu, R.string.black_white};


    class LvJingAdapter extends RecyclerView.Adapter<LvJingHolder> {

        @NonNull
        @Override
        public LvJingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LvJingHolder(LayoutInflater.from(EditScanActivity.this).inflate(R.layout.lvjing_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LvJingHolder holder, int position) {
            holder.imgIv.setImageResource(icons[position]);
            if (texts[position] == 0) {
                holder.textTv.setVisibility(View.GONE);
            } else {
                holder.textTv.setVisibility(View.VISIBLE);
                holder.textTv.setText(texts[position]);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Item 0 closes the list and restores the bottom bar, 1 resets to the base
                    // image, 2 applies brightness 0.2, 3 applies sharpness 2 and 4 applies
                    // grayscale. Items 1 to 4 act on the current page.
                    if (position == 0) {
                        recyclerView.setVisibility(View.GONE);
                        bottomView.setVisibility(View.VISIBLE);
                    } else if (position == 1) {
                        EditFragment fragment = adapter.getFragment(viewPager.getCurrentItem());
                        fragment.resetLvJing();
                    } else if (position == 2) {
                        EditFragment fragment = adapter.getFragment(viewPager.getCurrentItem());
                        fragment.lvjing(new GPUImageBrightnessFilter(0.2f));
                    } else if (position == 3) {
                        GPUImageSharpenFilter filter = new GPUImageSharpenFilter();
                        filter.setSharpness(2f);
                        EditFragment fragment = adapter.getFragment(viewPager.getCurrentItem());
                        fragment.lvjing(filter);
                    } else if (position == 4) {
                        EditFragment fragment = adapter.getFragment(viewPager.getCurrentItem());
                        fragment.lvjing(new GPUImageGrayscaleFilter());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return icons.length;
        }
    }

    /**
     * Opens the sort panel inside actionContainer, whose touch listener keeps touches off the
     * pager below. Drags reorder clipInfos at once, and closing the panel rebuilds the pager
     * adapter so each page gets a fragment made for its new index.
     */
    private void showSort() {
        View sortView;
        // Clearing first keeps a second tap from stacking two panels.
        actionContainer.removeAllViews();
        sortView = LayoutInflater.from(this).inflate(R.layout.sort_view_layout, actionContainer);
        DragGridView gridView = sortView.findViewById(R.id.drag_view);
        View returnView = sortView.findViewById(R.id.return_view);
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is kept, not the page: if page A at index 0 is swapped to index 2, the
                // pager still shows index 0, which is now the page that took A's place.
                final int currentItem = viewPager.getCurrentItem();
                adapter = new EditFragmentAdapter();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(currentItem);
                actionContainer.removeAllViews();
                actionContainer.setVisibility(View.GONE);
            }
        });
        actionContainer.setVisibility(View.VISIBLE);
        // The grid reads clipInfos directly through SortAdapter, so a swap followed by a notify
        // redraws it in the new order.
        final SortAdapter sortAdapter = new SortAdapter();
        gridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Swaps exactly two entries: [A, B, C] with from 0 and to 2 becomes [C, B, A].
                Collections.swap(clipInfos, from, to);
                sortAdapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(sortAdapter);
    }

    /**
     * Per-page state shared by the activity and its fragments. An empty clipFilePath means no
     * edited copy exists, and null clipPoints means no corners were saved.
     */
    public class ClipInfo implements Serializable {

        public String sourceFilePath;
        public String clipFilePath;
        public Point[] clipPoints;

        public ClipInfo(String sourceFilePath, String clipFilePath, Point[] clipPoints) {
            this.sourceFilePath = sourceFilePath;
            this.clipFilePath = clipFilePath;
            this.clipPoints = clipPoints;
        }
    }

    /**
     * Thumbnails load from sourceFilePath, so the sort grid shows the original images, not rotated
     * or filtered copies.
     */
    class SortAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return clipInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(EditScanActivity.this).inflate(R.layout.sort_item_layout, parent, false);
            }
            ImageView img = convertView.findViewById(R.id.img);
            TextView percent = convertView.findViewById(R.id.percent);
            Glide.with(EditScanActivity.this).load(clipInfos.get(position).sourceFilePath).into(img);
            // Labels follow the current order, so after a swap the numbers still run from 1 to N
            // in grid order.
            percent.setText(position + 1 + "/" + clipInfos.size());
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        // While the sort panel is open, Back closes it the same way the return button does,
        // instead of leaving the editor. An editor opened with no pages has no panel.
        if (actionContainer != null && actionContainer.getChildCount() != 0) {
            // Same steps as the sort panel's return button.
            final int currentItem = viewPager.getCurrentItem();
            adapter = new EditFragmentAdapter();
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentItem);
            actionContainer.removeAllViews();
            actionContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
