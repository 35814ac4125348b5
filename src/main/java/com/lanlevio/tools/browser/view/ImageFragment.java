/*
 * Shows one list of sniffed images as a grid of thumbnails, each with a checkmark, and answers the
 * dialog's select-all and download actions. setData hands in the list, which must happen before
 * the grid's adapter is first asked for its count. Selection is stored on the VideoInfo objects
 * themselves, so the grid, select-all and download all read and write the same flags.
 * DownloadManager decides which items count as already downloading, and those items can neither be
 * toggled nor queued again.
 */
package com.lanlevio.tools.browser.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlevio.tools.BaseFragment;
import com.lanlevio.tools.R;
import com.lanlevio.tools.browser.DownloadManager;
import com.lanlevio.tools.browser.entity.VideoInfo;
import com.lanlevio.tools.browser.inter.XiuTanDialogActionListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends BaseFragment implements XiuTanDialogActionListener {
    GridView gridView;
    public void setData(List<VideoInfo> images){
        this.images = images;
    }
    List<VideoInfo>images;

    ImageAdapter adapter;
    @Override
    public void initView() {
        super.initView();
        gridView = findViewById(R.id.grid_view);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_browser_image_layout;
    }

    /**
     * Positions index straight into images, and getItem returns null, so views are built only from
     * that list.
     */
    class ImageAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return images.size();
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
            VideoInfo videoInfo = images.get(position);
            // Recycled cells are reused as they are, so every view below is rebound and the click
            // listener is replaced, capturing this position's item.
            if (convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.browser_item_select_image,parent,false);
            }
            ImageView image = convertView.findViewById(R.id.image);
            ImageView checkMark = convertView.findViewById(R.id.checkmark);
            Glide.with(getActivity()).load(videoInfo.getUrl()).into(image);
            // The downloading state takes precedence: a queued item shows the downloaded icon
            // whatever its selection flag.
            if (DownloadManager.getDonwloadManager().hasInDownloading(videoInfo)){
                checkMark.setImageResource(R.drawable.has_download_icon);
            }else {
                if (videoInfo.isHasSelected()){
                    checkMark.setImageResource(R.drawable.chcek_box_selected);
                }else {
                    checkMark.setImageResource(R.drawable.check_normal_bg);
                }
            }
            // A tap toggles the item's selection, unless it is already downloading.
            checkMark.setOnClickListener(v -> {
                if (!DownloadManager.getDonwloadManager().hasInDownloading(videoInfo)) {
                    videoInfo.setHasSelected(!videoInfo.isHasSelected());
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    @Override
    public void clickAllSelected() {
        // Toggles all items as one: if every item is selected, all are cleared, and otherwise all
        // are selected; with 3 items and 2 selected, all three become selected.
        boolean selectAll = isAllSelect();
        for (VideoInfo info:images){
            info.setHasSelected(!selectAll);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, and counts items that are already downloading like any
     * other.
     */
    boolean isAllSelect(){
        for (VideoInfo info:images){
            if (!info.isHasSelected()){
                return false;
            }
        }
        return true;
    }
    @Override
    public void clickDownload() {
        // Only items that are selected and not yet downloading are queued; their selection flags
        // stay set, and the refresh lets each cell re-check its download state.
        List<VideoInfo>selectImages = new ArrayList<>();
        for (VideoInfo videoInfo:images){
            if (videoInfo.isHasSelected()){
                if (!DownloadManager.getDonwloadManager().hasInDownloading(videoInfo)){
                    selectImages.add(videoInfo);
                }

            }
        }
        // This is also shown when nothing is selected at all.
        if (selectImages.size() == 0){
            Toast.makeText(getActivity(),R.string.all_in_downloading,Toast.LENGTH_LONG).show();
        }else {
            DownloadManager.getDonwloadManager().addToDownload(selectImages);
            Toast.makeText(getActivity(),R.string.start_downloading,Toast.LENGTH_LONG).show();
            adapter.notifyDataSetChanged();
        }
    }
}
