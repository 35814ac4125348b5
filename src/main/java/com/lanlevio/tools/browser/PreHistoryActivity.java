/*
 * Shows browsing history newest first, grouped under time headings, and lets the user delete a
 * single entry or clear all of them. The screen loads history into its own WebManager, whose
 * sortHistory list is read directly by the adapter. Each change goes through WebManager, which
 * updates the list and the stored preferences together, and then the adapter is refreshed. An
 * empty view appears once no entries remain.
 */
package com.lanlevio.tools.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.browser.model.HistoryInfo;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lanlevio.tools.transfer.core.utils.TimeUtils;

public class PreHistoryActivity extends BaseActivity {

    RecyclerView recyclerView;
    View emptyView;
    WebManager webManager;
    HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_history_layout);
        setTitle(R.string.pre_history);
        showBack();
        showTitleRightTv(R.string.clean);
        recyclerView = findViewById(R.id.recycle_view);
        emptyView = findViewById(R.id.empty_view);
        // This WebManager is used here only for history; loadHistory fills sortHistory sorted by
        // time, newest first.
        webManager = new WebManager();
        webManager.loadHistory();
        adapter = new HistoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The empty view is only ever made visible, since nothing on this screen adds entries.
        if (webManager.sortHistory.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clickRightTv(View view) {
        super.clickRightTv(view);
        CommonDialogHelper commonDialogHelper = new CommonDialogHelper();
        commonDialogHelper.setTitle(getString(R.string.clean_pre_history_title));
        commonDialogHelper.setDesc(getString(R.string.clean_pre_history_content));
        commonDialogHelper.setOkText(getString(R.string.comfirm));
        commonDialogHelper.setConfirmBtBg(getDrawable(R.drawable.install_app_bt_bg));
        commonDialogHelper.setClickAction(new CommonDialogHelper.ActionListener() {
            @Override
            public void clickOk() {
                // Clears both the stored preferences and the in-memory list; the full refresh then
                // shows zero rows.
                webManager.clearHistory();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void clickCancel() {

            }
        });
        commonDialogHelper.showDialog(PreHistoryActivity.this);
    }

    class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {

        @Override
        public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HistoryHolder holder = new HistoryHolder(LayoutInflater.from(PreHistoryActivity.this)
                    .inflate(R.layout.item_browser_pre_history_layout, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(HistoryHolder holder, int position) {
            HistoryInfo info = webManager.sortHistory.get(position);
            // The label is computed once and cached on the entry itself, so later binds and the
            // comparison with the row above reuse it.
            if (TextUtils.isEmpty(info.showTime)) {
                info.showTime=TimeUtils.descriptiveData(info.time);
            }
            // The first row always shows its heading and has no divider above it.
            if (position == 0) {
                holder.timeTv.setText(info.showTime);
                holder.timeTv.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.GONE);
            } else {
                HistoryInfo preInfo = webManager.sortHistory.get(position - 1);
                // A heading appears only where the label differs from the row above. For example,
                // rows labelled A, A, B show headings at rows 0 and 2, with a divider before row
                // 2.
                if (preInfo.showTime.equals(info.showTime)) {
                    holder.timeTv.setVisibility(View.GONE);
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.timeTv.setVisibility(View.VISIBLE);
                    holder.timeTv.setText(info.showTime);
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
            holder.icon.setImageResource(info.img);
            holder.titleTv.setText(info.title);
            holder.siteTv.setText(info.url);
            // Deletes the entry captured in this bind, then redraws the whole list so the headings
            // are worked out again around the gap.
            holder.deleteIv.setOnClickListener(view -> {
                webManager.deleteHistory(info);
                adapter.notifyDataSetChanged();
                if (webManager.sortHistory.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is read live from sortHistory, so changes made through webManager show
            // after each notify.
            return webManager.sortHistory.size();
        }
    }

    /**
     * Caches the row's views so that binding does not look them up again.
     */
    class HistoryHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView titleTv;
        TextView siteTv;
        ImageView deleteIv;
        TextView timeTv;
        View dividerView;

        public HistoryHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img);
            titleTv = itemView.findViewById(R.id.title_tv);
            siteTv = itemView.findViewById(R.id.site_tv);
            deleteIv = itemView.findViewById(R.id.delete_iv);
            timeTv = itemView.findViewById(R.id.time_tv);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
