/*
 * Shows a newest-first list of downloads, combining tasks still running in DownloadManager with
 * finished entries stored as JSON in the "browser_download" SharedPreferences. loadData fills the
 * list once in onCreate, before the adapter is attached; the activity then registers as a
 * DownloadManager listener and unregisters in onDestroy. progress and downloadComplete find the
 * matching row with list.indexOf, which relies on DownloadInfo.equals, update that row, and redraw
 * it only while it is on screen. Rows are grouped under date headers. A row can be deleted, which
 * removes it from the list, the preferences and DownloadManager's own lists, or retried after a
 * failure.
 */
package com.lanlevio.tools.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.browser.entity.VideoInfo;
import com.lanlevio.tools.browser.model.DownloadInfo;
import com.lanlevio.tools.browser.util.VideoFormatUtil;
import com.lanlevio.tools.transfer.core.utils.FileUtils;
import com.lanlevio.tools.transfer.core.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends BaseActivity implements DownloadManager.DownloadListener {

    RecyclerView recyclerView;
    VideoMusicAdapter adapter;
    /**
     * Shared by loadData, both listener callbacks and the adapter; indexes into it are adapter
     * positions.
     */
    List<DownloadInfo> list = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;

    /**
     * Number of running tasks when loadData ran; later callbacks do not update it.
     */
    int downloadingCount = 0; // 当前的正在下载的


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_layout);
        showBack();
        setTitle(R.string.download_history);
        recyclerView = findViewById(R.id.recycle_view);
        loadData();
        adapter = new VideoMusicAdapter();
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Registered only after the adapter and layout manager exist, because both callbacks use
        // them.
        DownloadManager.getDonwloadManager().registerDownloadListener(this);

    }

    private void loadData() {

        // Running tasks get status 0, which the adapter shows as downloading.
        List<BaseDownloadTask> doingList = DownloadManager.getDonwloadManager().downloadTasks;
        //正在下载，要显示
        downloadingCount = doingList.size();
        for (BaseDownloadTask task : doingList) {
            list.add(DownloadManager.getInfo(task, 0));
        }
        //已下载完成
        SharedPreferences shared = getSharedPreferences("browser_download", Context.MODE_PRIVATE);
        Map<String, ?> map = shared.getAll();
        for (String key : map.keySet()) {
            //遍历，都添加进去

            String json = (String) map.get(key);
            list.add(new Gson().fromJson(json, DownloadInfo.class));

        }

        // 因为上面的添加，不是按顺序添加的，所以要按照
        // 根据时间 排序，最近的在最前面
        Collections.sort(list, new Comparator<DownloadInfo>() {
            @Override
            public int compare(DownloadInfo o1, DownloadInfo o2) {
                return Long.compare(o2.createTime, o1.createTime);
            }
        });
    }

    @Override
    public void downloadComplete(BaseDownloadTask task, int status) {
        // The fresh DownloadInfo replaces the old one at the same index, so the row keeps its
        // position but takes the fields getInfo builds, including the final status.
        DownloadInfo info = DownloadManager.getInfo(task, status);


        int index = list.indexOf(info);
        if (index < 0) {
            // The row was deleted while this call was on its way.
            return;
        }
        list.remove(index);
        list.add(index, info);
        //如果在显示范围
        if (index >= linearLayoutManager.findFirstVisibleItemPosition() && index <= linearLayoutManager.findLastVisibleItemPosition()) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // When soFarBytes equals totalBytes, the row is left for downloadComplete to finish.
        if (soFarBytes == totalBytes) {
            //已下载完成
            return;
        }
        // Only rows between the first and last visible positions are redrawn; rows off screen pick
        // up the new sizes when they are next bound.
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        DownloadInfo info = DownloadManager.getInfo(task, 0);
        int index = list.indexOf(info);
        if (index < 0) {
            return;
        }
        // The existing entry is changed in place: currentSize, and the total once FileDownloader
        // knows it; its other fields stay as loaded.
        list.get(index).currentSize = soFarBytes;
        list.get(index).allSize = totalBytes;
        //如果在显示范围
        if (index >= first && index <= last) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getDonwloadManager().unregisterDownloadListener(this);
    }

    class VideoMusicAdapter extends RecyclerView.Adapter<VideoMusicHolder> {

        @NonNull
        @Override
        public VideoMusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoMusicHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_browser_download_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoMusicHolder holder, int position) {
            // The date header and divider are decided from neighbouring rows' showTime, which is
            // computed once from createTime and cached on the DownloadInfo. Example with showTime
            // A, A, B: row 0 shows header A and no divider; row 1 hides its header and shows a
            // divider because row 2 differs; row 2 shows header B.
            DownloadInfo info = list.get(position);

            if (TextUtils.isEmpty(info.showTime)) {
                info.showTime = TimeUtils.descriptiveData(info.createTime);
            }
            if (TextUtils.isEmpty(info.showTime)) {
                //第一次创建的数据，不要空值

                info.showTime = TimeUtils.descriptiveData(info.createTime);
            }

            // The first row always shows its header and never a divider, even when the next row's
            // date differs.
            if (position == 0) {
                // 第一个，要日期
                holder.timeTv.setText(info.showTime);
                holder.timeTv.setVisibility(View.VISIBLE);

                // 第一个，最后一个 都没有分割线
                holder.dividerView.setVisibility(View.GONE);

            } else {
                //看它和前面有没有区别，
                if (list.get(position - 1).showTime.equals(info.showTime)) {
                    //相等，不用显示
                    holder.timeTv.setVisibility(View.GONE);
                } else {
                    holder.timeTv.setVisibility(View.VISIBLE);
                    holder.timeTv.setText(info.showTime);
                }
                holder.dividerView.setVisibility(View.GONE);
                // 和后面比较是否有区别，如果有区别，显示分割线
                if ((position + 1) < list.size()) {
                    //下面还有数据
                    DownloadInfo nextInfo = list.get(position + 1);
                    if (TextUtils.isEmpty(nextInfo.showTime)) {
                        //第一次创建的数据，不要空值

                        nextInfo.showTime = TimeUtils.descriptiveData(nextInfo.createTime);
                    }
                    if (!nextInfo.showTime.equals(info.showTime)) {
                        //有区别，分割线显示
                        holder.dividerView.setVisibility(View.VISIBLE);
                    }
                }
            }


            //显示 缩略图
            int videoMediaType = VideoFormatUtil.getType(info.videoFormat);
            if (videoMediaType == 1) {


                Glide.with(getContext()).load(info.url)
                        .into(holder.musicIv);
                holder.musicIv.setVisibility(View.VISIBLE);
                holder.iv.setVisibility(View.GONE);
                holder.playIv.setVisibility(View.GONE);
            } else {
                if (videoMediaType == 0) {
                    holder.playIv.setVisibility(View.VISIBLE);
                } else {
                    holder.playIv.setVisibility(View.GONE);
                }
                Glide.with(getContext()).load(info.url).into(holder.iv);
                holder.musicIv.setVisibility(View.GONE);
                holder.iv.setVisibility(View.VISIBLE);

            }

            holder.titleTv.setText(info.title);
            // The retry icon is hidden by default and shown only for status 2, because holders are
            // recycled between rows.
            holder.refreshIv.setVisibility(View.GONE);
            holder.sizeTv.setText(FileUtils.getFileSize(info.allSize));

            // Status 0 means downloading, 1 completed and 2 failed; each status has its own text
            // and colour.
            if (info.status == 0) {
                holder.statusTv.setText(R.string.downloading);
                holder.statusTv.setTextColor(0xFF3478F6);
            } else if (info.status == 1) {
                holder.statusTv.setText(R.string.download_completed);
                holder.statusTv.setTextColor(0xFF93979A);
            } else if (info.status == 2) {
                holder.statusTv.setText(R.string.download_fail);
                holder.statusTv.setTextColor(0xFFEE806E);
                holder.refreshIv.setVisibility(View.VISIBLE);// 显示刷新按钮
            }
            // The listener captures this row's info rather than its position, so it removes the
            // right entry even after the list has shifted.
            holder.deleteIv.setOnClickListener(v -> {
                //点击删除，不仅要从界面移除，还要从存储删除
                // 从界面移除
                list.remove(info);
                adapter.notifyDataSetChanged();
                SharedPreferences sp = getSharedPreferences("browser_download", Context.MODE_PRIVATE);

                // The preference key is String.valueOf(url.hashCode()); commit writes
                // synchronously before the task lists are touched.
                sp.edit().remove(String.valueOf(info.url.hashCode())).commit();
                //从下载列表里移除
                VideoInfo infoTemp = new VideoInfo();
                infoTemp.setUrl(info.url);
                DownloadManager.getDonwloadManager().downloadInfos.remove(infoTemp);

                List<BaseDownloadTask> tasks = DownloadManager.getDonwloadManager().downloadTasks;
                BaseDownloadTask temp = null;
                // If several tasks share the url, the last one found is the one paused and
                // removed.
                for (BaseDownloadTask task : tasks) {

                    if (task.getUrl().equals(info.url)) {
                        temp = task;
                    }
                }
                // The task is stopped, so no callback reaches the row that is gone, and removed
                // after the loop, not during it. Removing while iterating with for-each would
                // throw ConcurrentModificationException.
                if (temp != null) {
                    temp.pause();
                    tasks.remove(temp);
                }
            });

            // Retry marks the row as downloading at once, then queues a fresh VideoInfo carrying
            // the url, title and format; the local list here shadows the activity's list field.
            holder.refreshIv.setOnClickListener(v -> {

                // 点击后，将状态改为 正在下载，重新下载
                info.status = 0;
                notifyItemChanged(position);
                //重新下载
                List<VideoInfo> list = new ArrayList<>();
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setUrl(info.url);
                videoInfo.setSourcePageTitle(info.title);
                videoInfo.setVideoFormat(info.videoFormat);
                list.add(videoInfo);

                DownloadManager.getDonwloadManager().addToDownload(list);


            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Looks up each child view once per holder, so binding only sets values.
     */
    class VideoMusicHolder extends RecyclerView.ViewHolder {
        public TextView timeTv;
        public View dividerView;
        public ImageView musicIv, iv;
        public View playIv, refreshIv, deleteIv;
        public TextView titleTv, sizeTv, statusTv;

        public VideoMusicHolder(@NonNull View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.time_tv);
            dividerView = itemView.findViewById(R.id.divider);
            musicIv = itemView.findViewById(R.id.music_iv);
            statusTv = itemView.findViewById(R.id.status_tv);
            iv = itemView.findViewById(R.id.img_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
            sizeTv = itemView.findViewById(R.id.size_tv);
            deleteIv = itemView.findViewById(R.id.delete_iv);
            refreshIv = itemView.findViewById(R.id.refresh_iv);
            playIv = itemView.findViewById(R.id.play_icon);

        }
    }


}
