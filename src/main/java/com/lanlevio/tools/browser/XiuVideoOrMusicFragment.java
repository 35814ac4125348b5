/*
 * Shows a list of detected media items in a vertical RecyclerView, each row with a thumbnail,
 * title, size, selection check and download button, and carries out select-all and batch-download
 * actions over the same items. The list given to setData is held by reference and read directly by
 * the adapter. Selection lives in each VideoInfo's own flag rather than in the adapter.
 * DownloadManager's hasInDownloading decides per item whether it can still be selected or queued,
 * and after each change the adapter is notified so icons are redrawn. setData must receive a
 * non-null list before rows are laid out or either action runs.
 */
package com.lanlevio.tools.browser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseFragment;
import com.lanlevio.tools.R;
import com.lanlevio.tools.browser.entity.VideoInfo;
import com.lanlevio.tools.browser.inter.XiuTanDialogActionListener;
import com.lanlevio.tools.browser.util.VideoFormatUtil;
import com.lanlevio.tools.transfer.core.utils.FileUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class XiuVideoOrMusicFragment extends BaseFragment implements XiuTanDialogActionListener {

    public XiuVideoOrMusicFragment(){

    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycle_view);
        adapter = new VideoMusicAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shared with the adapter by reference, so selection flags changed by the actions or by row
     * taps are seen by both.
     */
    List<VideoInfo> list;

    /**
     * Only stores the reference and does not notify the adapter, so a call after rows are shown
     * needs a separate refresh.
     */
    public void setData(List<VideoInfo> list) {
        this.list = list;
    }

    RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hu_video_layout;
    }

    VideoMusicAdapter adapter;
    @Override
    public void clickAllSelected() {
        boolean allSelect = isAllSelect();
        for(VideoInfo info:list){
            if (allSelect){
                info.setHasSelected(false);
            } else {
                info.setHasSelected(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns false at the first unselected item and true for an empty list, since the loop never
     * runs.
     */
    boolean isAllSelect(){
        for(VideoInfo info:list){
            if (!info.isHasSelected()){
                return false;
            }
        }
        return true;
    }

    @Override
    public void clickDownload() {
        // Collects every selected item not already downloading into one batch, so items already
        // downloading are not added twice.
        List<VideoInfo> downloads = new ArrayList<>();
        for(VideoInfo info:list){
            if (info.isHasSelected()){
                if (!DownloadManager.getDonwloadManager().hasInDownloading(info)){
                    downloads.add(info);
                }
            }
        }
        // The second toast also appears when nothing is selected, because that case likewise
        // leaves the batch empty.
        if (downloads.size() !=0 ){
            DownloadManager.getDonwloadManager().addToDownload(downloads);
            Toast.makeText(getActivity(),R.string.start_downloading,Toast.LENGTH_LONG).show();
            // Full refresh so the queued rows switch to the downloaded icon.
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(),R.string.all_in_downloading,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the fragment's list at bind time, so each row reflects the current selection flag and
     * download state.
     */
    class VideoMusicAdapter extends RecyclerView.Adapter<VideoMusicHolder>{

        @NonNull
        @Override
        public VideoMusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoMusicHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_xiu_source_layout,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoMusicHolder holder, int position) {
            VideoInfo info = list.get(position);
            // Download state wins over selection: a queued item shows the downloaded icon whatever
            // its selection flag says.
            if (DownloadManager.getDonwloadManager().hasInDownloading(info)){
                holder.checkIv.setImageResource(R.drawable.has_download_icon);
            } else {
                if (info.isHasSelected()){
                    holder.checkIv.setImageResource(R.drawable.chcek_box_selected);
                } else {
                    holder.checkIv.setImageResource(R.drawable.check_normal_bg);
                }
            }

            // A tap on the check mark toggles the item's selection, unless it is already
            // downloading.
            holder.checkIv.setOnClickListener(view -> {
                if (!DownloadManager.getDonwloadManager().hasInDownloading(info)) {
                    info.setHasSelected(!info.isHasSelected());
                    // Redraws only this row, using the position captured when the row was bound.
                    notifyItemChanged(position);
                }
            });

            // The item's URL is handed to Glide as the thumbnail source.
            Glide.with(getContext()).load(info.getUrl()).into(holder.iv);
            holder.titleTv.setText(info.getSourcePageTitle());
            // The raw size from VideoInfo is turned into display text by FileUtils.getFileSize.
            holder.sizeTv.setText(FileUtils.getFileSize(info.getSize()));
            // Queues just this item. If it is already downloading, it only shows a toast saying
            // whether it is video or audio.
            holder.downloadIv.setOnClickListener(view -> {
                if (DownloadManager.getDonwloadManager().hasInDownloading(info)){
                    // type 0 is video, anything else is audio
                    if (VideoFormatUtil.getType(info.getVideoFormat()) == 0){
                        Toast.makeText(getContext(),R.string.video_has_download_list,Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(),R.string.voice_has_download_list,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Wrapped in a one-element list because addToDownload takes a batch.
                    List<VideoInfo> downloads = new ArrayList<>();
                    downloads.add(info);
                    DownloadManager.getDonwloadManager().addToDownload(downloads);
                    Toast.makeText(getActivity(),R.string.start_downloading,Toast.LENGTH_SHORT).show();
                    // Rebinds the row so its check icon changes to the downloaded state.
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }


    /**
     * Looks up the row's views once so that binding does not repeat findViewById calls.
     */
    class VideoMusicHolder extends RecyclerView.ViewHolder{
        public ImageView iv;
        public ImageView checkIv;
        public TextView titleTv;
        public TextView sizeTv;
        public View playIv;
        public View downloadIv;
        public VideoMusicHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.img_iv);
            checkIv = itemView.findViewById(R.id.check_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
            sizeTv = itemView.findViewById(R.id.size_tv);
            downloadIv = itemView.findViewById(R.id.download_iv);
            playIv = itemView.findViewById(R.id.play_icon);
        }
    }
}
