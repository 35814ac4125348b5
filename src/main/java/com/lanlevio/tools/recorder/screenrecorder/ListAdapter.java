/*
 * Binds a list of recorded videos to rows that show a rounded thumbnail, the name, the creation
 * text and the duration. Tapping a row or its thumbnail opens PlayVideoActivity with the MediaBean
 * as the "data" extra. The delete button asks for confirmation, then removes the item from the
 * list given to the constructor, which is changed in place, and deletes its file. The share button
 * sends the file through a chooser. The context passed in is used to inflate rows, read strings
 * and start activities.
 */
package com.lanlevio.tools.recorder.screenrecorder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lanlevio.tools.recorder.helper.MediaBean;
import com.lanlevio.tools.utils.UmengUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    /**
     * Shared with the caller; deletions remove from it directly.
     */
    private List<MediaBean> data;
    private Context context;

    public ListAdapter(List<MediaBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaBean mediaBean = data.get(position);
        // Thumbnails are loaded by Glide from the file path, center-cropped and rounded with a
        // 60-pixel radius.
        RequestOptions roundedCorners = RequestOptions.bitmapTransform(new RoundedCorners(60)).centerCrop();
        Glide.with(holder.imageView.getContext()).applyDefaultRequestOptions(roundedCorners).load(mediaBean.getPath()).into(holder.imageView);
        holder.recordNameTv.setText(mediaBean.getMediaName());
        holder.recordTimeTv.setText(mediaBean.getCreateData());
        holder.durationTv.setText(context.getString(R.string.duration, mediaBean.getVideoTime()));
        // A tap on the thumbnail reaches the thumbnail's own listener below, which opens the same
        // screen through the adapter's context.
        holder.itemView.setOnClickListener(view -> holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), PlayVideoActivity.class).putExtra("data", mediaBean)));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PlayVideoActivity.class);
                intent.putExtra("data", mediaBean);
                context.startActivity(intent);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog does nothing on cancel.
                CommonDialogHelper commonDialogHelper = new CommonDialogHelper();
                commonDialogHelper.setTitle(context.getString(R.string.delete_record_dialog_title));
                commonDialogHelper.setDesc(context.getString(R.string.delete_record_dialog_desc));
                commonDialogHelper.setOkText(context.getString(R.string.comfirm));
                commonDialogHelper.setConfirmBtBg(context.getDrawable(R.drawable.install_app_bt_bg));
                commonDialogHelper.setClickAction(new CommonDialogHelper.ActionListener() {
                    @Override
                    public void clickOk() {
                        // positions shift after earlier removals, so look the item up again
                        int index = data.indexOf(mediaBean);
                        // A negative index means the item is already gone, for example after a
                        // second confirm, so nothing is removed twice.
                        if (index >= 0) {
                            data.remove(index);
                            notifyItemRemoved(index);
                        }
                        // The file is deleted even when the item was no longer in the list.
                        new File(mediaBean.getPath()).delete();
                    }

                    @Override
                    public void clickCancel() {

                    }
                });
                commonDialogHelper.showDialog(context);
            }
        });
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                UmengUtils.track("click_record_share");
                // From Android N on, the file is shared as a content URI through the FileProvider
                // authority in EXTRA_STREAM; older versions set a file URI as the intent data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.lanlevio.tools.fileProvider", new File(mediaBean.getPath())));
                    shareIntent.setType("video/*");
                } else {
                    shareIntent.setDataAndType(Uri.fromFile(new File(mediaBean.getPath())), "video/*");
                }

                // The chooser is titled with the app name.
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.app_name)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each row's views once, so binding only sets their content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView recordTimeTv;
        public TextView recordNameTv;
        public TextView durationTv;

        public View shareView;
        public View deleteView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            recordTimeTv = itemView.findViewById(R.id.record_time_tv);
            recordNameTv = itemView.findViewById(R.id.record_name_tv);
            durationTv = itemView.findViewById(R.id.duration_tv);
            deleteView = itemView.findViewById(R.id.delete_view);
            shareView = itemView.findViewById(R.id.share_view);
        }
    }
}
