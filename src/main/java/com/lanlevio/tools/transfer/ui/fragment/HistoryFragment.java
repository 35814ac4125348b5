/*
 * Shows transfer history as one flat list in which entries with type 6 are header rows (time, peer
 * name, direction) and the entries after each header are its file rows. onResume reloads the whole
 * list from TransformUtils.loadData; upData and cleanData let callers change it in place. Every
 * change ends with notifyDataSetChanged on the single adapter. The adapter picks the view type
 * from each entry's type. For file rows, it looks at the rows just before and after to choose a
 * top, middle, bottom or single background, so each group under a header draws as one card.
 */
package com.lanlevio.tools.transfer.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.transfer.core.utils.FileUtils;
import com.lanlevio.tools.transfer.utils.TransformUtils;
import com.lanlevio.tools.utils.DensityUtil;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryFragment extends Fragment {
    RecyclerView recyclerView;
    HistoryAdapter adapter;
    /**
     * The only data source for the adapter. Every method that changes it then calls
     * notifyDataSetChanged.
     */
    List<HistoryInfo> historyInfoList = new ArrayList<>();
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private static final int CONTENT_TYPE = 0;
    private static final int TITLE_TYPE = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_layout, container, false);
        recyclerView = view.findViewById(R.id.recycle_view);
        // The adapter is only created here, so onResume, upData and cleanData must not run before
        // the view exists.
        adapter = new HistoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first makes each resume replace the list rather than append a second copy.
        historyInfoList.clear();
        historyInfoList.addAll(TransformUtils.loadData(getContext(), null, true));
        adapter.notifyDataSetChanged();
    }


    class HistoryTitleHolder extends RecyclerView.ViewHolder {
        ImageView userIcon;
        TextView timeTv;
        TextView userNameTv;
        TextView actionTv;

        public HistoryTitleHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.default_icon);
            timeTv = itemView.findViewById(R.id.time);
            actionTv = itemView.findViewById(R.id.other_action);
            userNameTv = itemView.findViewById(R.id.other_name);
        }
    }


    class HistoryContentHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView sizeTv;
        TextView fileNameTv;
        TextView stateTv;
        TextView contractTv;

        public HistoryContentHolder(View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.img);
            fileNameTv = itemView.findViewById(R.id.file_name);
            sizeTv = itemView.findViewById(R.id.file_size);
            stateTv = itemView.findViewById(R.id.states);
            contractTv = itemView.findViewById(R.id.contract_icon);
        }
    }


    /**
     * Finds the first incoming entry by equals, which compares all six fields. If it is absent,
     * the whole batch goes to the top. Otherwise that single entry is removed and the batch is
     * inserted at its index. For example, with [A,B,C] and incoming [B,x], top is 1 and the result
     * is [A,B,x,C]. The argument needs at least one entry, because of get(0).
     */
    public void upData(List<HistoryInfo> historyInfoList) {
        int top = this.historyInfoList.indexOf(historyInfoList.get(0));
        if (top == -1) {
            this.historyInfoList.addAll(0, historyInfoList);
        } else {
            this.historyInfoList.remove(top);
            this.historyInfoList.addAll(top, historyInfoList);
        }
        adapter.notifyDataSetChanged();
    }

    public void cleanData() {
        historyInfoList.clear();
        adapter.notifyDataSetChanged();
    }


    class HistoryAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TITLE_TYPE) {
                return new HistoryTitleHolder(LayoutInflater.from(getContext()).inflate(R.layout.history_title_layout, parent, false));
            } else {
                return new HistoryContentHolder(LayoutInflater.from(getContext()).inflate(R.layout.history_content_layout, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            HistoryInfo info = historyInfoList.get(position);
            // The holder class set by onCreateViewHolder decides the branch, matching
            // getItemViewType.
            if (holder instanceof HistoryTitleHolder) {
                HistoryTitleHolder titleHolder = (HistoryTitleHolder) holder;
                titleHolder.timeTv.setText(info.time);
                titleHolder.userNameTv.setText(info.otherName);
                // An isSend of 1 shows send_action; any other value shows the from label in a
                // different colour.
                if (info.isSend == 1) {
                    titleHolder.actionTv.setText(R.string.send_action);
                    titleHolder.actionTv.setTextColor(0xFF3478F6);
                } else {
                    titleHolder.actionTv.setText(R.string.from);
                    titleHolder.actionTv.setTextColor(0xFF30BFA0);
                }
            } else {
                // Holders are recycled, so the 20dp bottom padding an earlier bind may have added
                // is reset to 0 before it is decided again.
                holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), 0);
                // A file row is never expected at position 0, since the list starts with a header.
                // A file row there would make this index -1.
                HistoryInfo last = historyInfoList.get(position - 1);
                HistoryInfo next = null;
                // There is no next row when this is the last position.
                if (position + 1 <= historyInfoList.size() - 1) {
                    next = historyInfoList.get(position + 1);
                }
                // type 6 marks a title row
                if (last.type == 6) {
                    // A file row directly under a header that is also the last in its group gets
                    // the single-card background and a 20dp gap. With [T,f1,T,f2,f3], f1 gets
                    // history_item_bg, f2 gets top, and f3 gets bottom because next is null.
                    if (next == null || next.type == 6) {
                        holder.itemView.setBackgroundResource(R.drawable.history_item_bg);
                        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), DensityUtil.dp2px(20));
                    } else {
                        holder.itemView.setBackgroundResource(R.drawable.history_item_top);
                    }
                } else {
                    if (next == null || next.type == 6) {
                        holder.itemView.setBackgroundResource(R.drawable.history_item_bottom);
                        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), DensityUtil.dp2px(20));
                    } else {
                        holder.itemView.setBackgroundResource(R.drawable.history_item_center);
                    }
                }
                HistoryContentHolder contentHolder = (HistoryContentHolder) holder;
                Glide.with(getContext()).load(info.filePath).into(contentHolder.iconIv);
                // Name and size come from the local file at bind time. A file that no longer
                // exists reports length 0.
                File file = new File(info.filePath);
                contentHolder.fileNameTv.setText(file.getName());
                contentHolder.sizeTv.setText(FileUtils.getFileSize(file.length()));
                // Type 3 rows show contractTv in place of the image.
                if (info.type == 3) {
                    contentHolder.contractTv.setVisibility(View.VISIBLE);
                    contentHolder.iconIv.setVisibility(View.GONE);
                } else {
                    contentHolder.contractTv.setVisibility(View.GONE);
                    contentHolder.iconIv.setVisibility(View.VISIBLE);
                }
                // Only states 1 to 4 set the label. Any other value leaves the text and colour
                // from the holder's previous bind.
                if (info.transformState == 2) {
                    contentHolder.stateTv.setText(R.string.complement);
                    contentHolder.stateTv.setTextColor(0xFF93979A);
                } else if (info.transformState == 3) {
                    contentHolder.stateTv.setText(R.string.uncomplement);
                    contentHolder.stateTv.setTextColor(0xFFEE806E);
                } else if (info.transformState == 4) {
                    contentHolder.stateTv.setText(R.string.has_go_in);
                    contentHolder.stateTv.setTextColor(0xFF93979A);
                } else if (info.transformState == 1) {
                    contentHolder.stateTv.setText(R.string.going);
                    contentHolder.stateTv.setTextColor(0xFF3478F6);
                    contentHolder.stateTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return historyInfoList.size();
        }

        @Override
        public int getItemViewType(int position) {
            HistoryInfo historyInfo = historyInfoList.get(position);
            // Any type other than 6, including unknown ones, is drawn as a file row.
            if (historyInfo.type == 6) {
                return TITLE_TYPE;
            } else {
                return CONTENT_TYPE;
            }
        }
    }

    /**
     * A mutable record for one history row, either a header (type 6) or a file entry. Its
     * value-based equality is what upData relies on.
     */
    public static class HistoryInfo {
        public String time;
        public int isSend;
        public String otherName;
        public int type;
        public String filePath;
        public int transformState;

        public HistoryInfo(String time, int isSend, String otherName, int type, String filePath, int transformState) {
            this.time = time;
            this.isSend = isSend;
            this.otherName = otherName;
            this.type = type;
            this.filePath = filePath;
            this.transformState = transformState;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof HistoryInfo)) return false;
            HistoryInfo info = (HistoryInfo) o;
            // All six fields must match, so an entry whose transformState has changed no longer
            // equals its earlier copy, and upData will not find it.
            return isSend == info.isSend && type == info.type && transformState == info.transformState && Objects.equals(time, info.time) && Objects.equals(otherName, info.otherName) && Objects.equals(filePath, info.filePath);
        }

        @Override
        public int hashCode() {
            // Hashes the same six fields that equals compares, so equal entries get equal hashes.
            return Objects.hash(time, otherName, isSend, type, filePath, transformState);
        }
    }
}
