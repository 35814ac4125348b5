/*
 * Shows photos in a RecyclerView grid where mList mixes String date headers and FileInfo photos,
 * and getItemViewType picks the holder by each element's class. A header looks up its photos in
 * maps by its own string, and its check selects or clears the whole group. A photo's check toggles
 * that single file. Both go through FileUtils selection calls, then rebind everything and call the
 * activity's getSelectedView. When the adapter is attached to a GridLayoutManager, headers span
 * the full row and photos take one cell.
 */
package com.lanlevio.tools.transfer.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.transfer.core.entity.FileInfo;
import com.lanlevio.tools.transfer.core.utils.FileUtils;
import com.lanlevio.tools.transfer.ui.ChooseFileActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;
import java.util.Map;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int DATE = 0;
    private static final int PHOTO = 1;

    /**
     * Each String element must be a key of maps, because the header binding reads its group from
     * there.
     */
    private List<Object> mList;
    private Map<String, List<FileInfo>> maps;

    ChooseFileActivity activity;

    public PhotoAdapter(ChooseFileActivity activity,List<Object> list,Map<String, List<FileInfo>> maps) {
        this.activity = activity;
        mList = list;
        this.maps = maps;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == DATE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_trans_image_layout, parent, false);
            return new DateHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_trans_image_content_layout, parent, false);
            return new PhotoHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof  DateHolder) {
            ((DateHolder)holder).textView.setText((String) mList.get(position));
            // Looked up once per bind and captured by the listener, so a click acts on the group
            // shown at bind time.
            List<FileInfo> list = maps.get(mList.get(position));
            ((DateHolder)holder).titleCheck.setOnClickListener(view -> {
                // The tapped check flips at once; the full rebind that follows then sets it again
                // from hasAllSelected.
                if (((DateHolder)holder).titleCheck.isSelected()) {
                    ((DateHolder)holder).titleCheck.setSelected(false);
                    setTimeListSelected(false,list);
                }else {
                    ((DateHolder)holder).titleCheck.setSelected(true);
                    setTimeListSelected(true,list);
                }
                PhotoAdapter.this.notifyDataSetChanged();
                activity.getSelectedView();

            });
            // The header check mirrors the group on every bind: it is on only when all its photos
            // are selected, which is also true for an empty group.
            if (hasAllSelected(list)) {
                ((DateHolder)holder).titleCheck.setSelected(true);
            }else {
                ((DateHolder)holder).titleCheck.setSelected(false);
            }
        }else if (holder instanceof PhotoHolder) {
            FileInfo fileInfo = (FileInfo) mList.get(position);
            // Glide is bound to the application context here, so these loads follow the
            // application's lifecycle rather than the activity's.
            RequestBuilder<Drawable> requestBuilder = Glide.with(ToolApp.toolApp).
                    load(((FileInfo) mList.get(position)).getFilePath());
            requestBuilder.into(((PhotoHolder) holder).imageView);
            ((PhotoHolder)holder).contentCheck.setOnClickListener(view -> {
                if (FileUtils.isExist(fileInfo)) {
                    FileUtils.delFileInfo(fileInfo);
                    ((PhotoHolder)holder).contentCheck.setSelected(false);
                    // Rebinding all rows also refreshes the date header, which reflects whether
                    // its whole group is now selected.
                    PhotoAdapter.this.notifyDataSetChanged();
                }else {
                    FileUtils.addFileInfo(fileInfo);
                    ((PhotoHolder)holder).contentCheck.setSelected(true);
                    PhotoAdapter.this.notifyDataSetChanged();
                }
                activity.getSelectedView();
            });

            // Sets the check from the current selection on every bind, which also covers recycled
            // holders.
            if (FileUtils.isExist(fileInfo)) {
                ((PhotoHolder)holder).contentCheck.setSelected(true);
            }else {
                ((PhotoHolder)holder).contentCheck.setSelected(false);
            }

        }
    }

    private boolean hasAllSelected(List<FileInfo> list) {
        for (FileInfo fileInfo : list) {
            if (!FileUtils.isExist(fileInfo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds or removes every photo of one date group in the shared FileUtils selection.
     */
    private void setTimeListSelected(boolean selected,List<FileInfo> fileInfoList) {
        for (FileInfo fileInfo : fileInfoList) {
            if (selected) {
                FileUtils.addFileInfo(fileInfo);
            }else{
                FileUtils.delFileInfo(fileInfo);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a String is treated as a photo and cast to FileInfo when bound.
        if (mList.get(position) instanceof String) {
            return DATE;
        }else {
            return PHOTO;
        }
    }

    /**
     * Only the list is replaced; maps stays the one given to the constructor, so every date string
     * in the new list must already be a key there.
     */
    public void setData(List<Object> handlerList) {
        this.mList = handlerList;
        notifyDataSetChanged();
    }

    class DateHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView titleCheck;
        public DateHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title_left);
            titleCheck = itemView.findViewById(R.id.title_check);
        }
    }

    class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView contentCheck;

        public PhotoHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_iv);
            contentCheck = itemView.findViewById(R.id.check_iv);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read when the adapter attaches, so it must be set on the
        // RecyclerView before the adapter for headers to span the row.
        RecyclerView.LayoutManager layoutManager=recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;

            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with a span count of 4, a date row takes all 4 columns, and the
                    // photos after it fill rows four to a line.
                    return (getItemViewType(position) == DATE) ? gridManager.getSpanCount() : 1;
                }
            });
        }

    }

}
