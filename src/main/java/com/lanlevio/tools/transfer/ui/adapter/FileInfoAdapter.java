/*
 * Renders FileInfo entries for a list that holds one kind of file, chosen by mType at
 * construction. CommonAdapter calls convertView for each row. The first time, it inflates that
 * kind's layout and stores a holder in the view's tag; later calls reuse the holder from the tag.
 * Each row then loads the file path through Glide where the layout has a picture, fills in the
 * name and size, and marks the row when FileUtils.isExist reports the FileInfo. The photo adapters
 * use the same check alongside addFileInfo and delFileInfo when they toggle a selection.
 */
package com.lanlevio.tools.transfer.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.transfer.common.CommonAdapter;
import com.lanlevio.tools.transfer.core.entity.FileInfo;
import com.lanlevio.tools.transfer.core.utils.FileUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class FileInfoAdapter extends CommonAdapter<FileInfo> {

    /**
     * Set only by the second constructor; with the first constructor it keeps its default of 0,
     * and rows use the image layout.
     */
    private int mType; // 0 图片  1 视频  2 音频  3 Apk


    public FileInfoAdapter(Context context, List<FileInfo> list) {
        super(context, list);
    }

    public FileInfoAdapter(Context context, List<FileInfo> list, int type) {
        super(context, list);
        mType = type;
    }

    @Override
    public View convertView(int position, View convertView) {
        // Only the holder for mType's branch is ever assigned; the other three stay null.
        ApkViewHolder apkViewHolder = null;
        Mp3ViewHolder mp3ViewHolder = null;
        JpgViewHolder jpgViewHolder = null;
        Mp4ViewHolder mp4ViewHolder = null;
        FileInfo fileInfo = getDataList().get(position);
        // mType never changes after construction, so each recycled view that reaches a branch was
        // inflated by that same branch, and the cast of its tag matches.
        if (mType == 3) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_apk, null);
                apkViewHolder = new ApkViewHolder();
                apkViewHolder.iv_shortcut = convertView.findViewById(R.id.iv_shortcut);
                apkViewHolder.iv_ok_tick = convertView.findViewById(R.id.iv_ok_tick);
                apkViewHolder.tv_name = convertView.findViewById(R.id.tv_name);
                apkViewHolder.tv_size = convertView.findViewById(R.id.tv_size);
                convertView.setTag(apkViewHolder);
            } else {
                apkViewHolder = (ApkViewHolder) convertView.getTag();
            }

            if (getDataList() != null && getDataList().get(position) != null) {
                // Glide loads from the file path, so the thumbnail comes from the file itself
                // rather than a stored icon.
                Glide.with(getContext())
                        .load(fileInfo.getFilePath())
                        .into(apkViewHolder.iv_shortcut);
                // Text is set on every bind, so a reused row shows this file's values rather than
                // the earlier file's.
                apkViewHolder.tv_name.setText(fileInfo.getFileName() == null ? "" : fileInfo.getFileName());
                apkViewHolder.tv_size.setText(fileInfo.getSizeDesc() == null ? "" : fileInfo.getSizeDesc());
                // The tick is switched both ways because a recycled view may still show the tick
                // of the file it held before.
                if (FileUtils.isExist(fileInfo)) {
                    apkViewHolder.iv_ok_tick.setVisibility(View.VISIBLE);
                } else {
                    apkViewHolder.iv_ok_tick.setVisibility(View.GONE);
                }
            }

        } else if (mType == 0) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_jpg, null);
                jpgViewHolder = new JpgViewHolder();
                jpgViewHolder.iv_ok_tick = convertView.findViewById(R.id.iv_ok_tick);
                jpgViewHolder.iv_shortcut = convertView.findViewById(R.id.iv_shortcut);
                convertView.setTag(jpgViewHolder);
            } else {
                jpgViewHolder = (JpgViewHolder) convertView.getTag();
            }
            if (getDataList() != null && getDataList().get(position) != null) {
                // centerCrop fills the thumbnail area, and the placeholder icon shows while the
                // image loads.
                Glide.with(getContext())
                        .load(fileInfo.getFilePath())
                        .centerCrop()
                        .placeholder(R.mipmap.icon_jpg)
                        .into(jpgViewHolder.iv_shortcut);

                if (FileUtils.isExist(fileInfo)) {
                    jpgViewHolder.iv_ok_tick.setVisibility(View.VISIBLE);
                } else {
                    jpgViewHolder.iv_ok_tick.setVisibility(View.GONE);
                }
            }
        } else if (mType == 2) {
            if (convertView == null) {

                convertView = View.inflate(getContext(), R.layout.item_mp3, null);
                mp3ViewHolder = new Mp3ViewHolder();
                mp3ViewHolder.checkIv = convertView.findViewById(R.id.check_box);
                mp3ViewHolder.tv_name = convertView.findViewById(R.id.tv_name);
                mp3ViewHolder.tv_size = convertView.findViewById(R.id.tv_size);
                convertView.setTag(mp3ViewHolder);

            } else {
                mp3ViewHolder = (Mp3ViewHolder) convertView.getTag();
            }

            if (getDataList() != null && getDataList().get(position) != null) {
                mp3ViewHolder.tv_name.setText(fileInfo.getFileName() == null ? "" : fileInfo.getFileName());
                mp3ViewHolder.tv_size.setText(fileInfo.getSizeDesc() == null ? "" : fileInfo.getSizeDesc());
                // The audio row marks a file by making check_box visible or gone.
                if (FileUtils.isExist(fileInfo)) {
                    mp3ViewHolder.checkIv.setVisibility(View.VISIBLE);
                } else {
                    mp3ViewHolder.checkIv.setVisibility(View.GONE);
                }
            }
        } else if (mType == 1) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_mp4, null);
                mp4ViewHolder = new Mp4ViewHolder();
                mp4ViewHolder.iv_shortcut = convertView.findViewById(R.id.iv_shortcut);
                mp4ViewHolder.tv_name = convertView.findViewById(R.id.tv_name);
                mp4ViewHolder.tv_size = convertView.findViewById(R.id.tv_size);
                mp4ViewHolder.checkIv = convertView.findViewById(R.id.check_box);
                convertView.setTag(mp4ViewHolder);

            } else {
                mp4ViewHolder = (Mp4ViewHolder) convertView.getTag();
            }
            if (getDataList() != null && getDataList().get(position) != null) {
                Glide.with(getContext())
                        .load(fileInfo.getFilePath())
                        .into(mp4ViewHolder.iv_shortcut);
                mp4ViewHolder.tv_name.setText(fileInfo.getFileName() == null ? "" : fileInfo.getFileName());
                mp4ViewHolder.tv_size.setText(fileInfo.getSizeDesc() == null ? "" : fileInfo.getSizeDesc());
                // Here the check view stays visible and only its selected state changes, so its
                // drawable state decides how it looks.
                if (FileUtils.isExist(fileInfo)) {
                    mp4ViewHolder.checkIv.setSelected(true);
                } else {
                    mp4ViewHolder.checkIv.setSelected(false);
                }
            }
        }

        // For an mType outside 0 to 3 no branch runs, and the incoming convertView, which may be
        // null, is returned unchanged.
        return convertView;
    }

    /**
     * Each holder keeps the views found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    static class JpgViewHolder {
        ImageView iv_shortcut;
        ImageView iv_ok_tick;
    }

    static class Mp3ViewHolder {
        ImageView checkIv;
        TextView tv_name;
        TextView tv_size;
    }

    static class Mp4ViewHolder {
        ImageView iv_shortcut;
        TextView tv_name;
        TextView tv_size;
        ImageView checkIv;
    }

    static class ApkViewHolder {
        ImageView iv_shortcut;
        ImageView iv_ok_tick;
        TextView tv_name;
        TextView tv_size;
    }
}
