/*
 * Lists saved bookmarks and lets the user edit or delete each one. Bookmarks come from this
 * screen's own WebManager through loadShuQian, and the adapter reads webManager.shuqians directly.
 * Edits and deletions go through WebManager methods that rewrite the stored JSON list, and then
 * the adapter is refreshed. Editing opens a dialog with a name field and an address field, each
 * with a clear button shown only while the field holds text.
 */
package com.lanlevio.tools.browser;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.browser.model.ShuqianInfo;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;

public class ShuQianHistoryActivity extends BaseActivity {

    RecyclerView recyclerView;
    WebManager webManager;
    ShuQianAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the layout is set, so the empty check below can decide which views to wire
        // up.
        webManager = new WebManager();
        webManager.loadShuQian();
        setContentView(R.layout.activity_shuqian_layout);
        setTitle(R.string.shuqian);
        showBack();
        // Bookmarks may be edited or deleted here, so the browser reloads them on return.
        setResult(RESULT_OK);

        // With no bookmarks, the list and adapter are never set up and only the empty view is
        // shown. Nothing on this screen adds bookmarks, so the adapter is not needed in that case.
        if (webManager.shuqians.size() == 0) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            return;
        }
        recyclerView = findViewById(R.id.recycle_view);
        adapter = new ShuQianAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    /**
     * A new dialog is built on each call, prefilled with the bookmark's current title and URL.
     */
    private void showShuQianDialog(ShuqianInfo info) {
        Dialog dialog = new Dialog(ShuQianHistoryActivity.this, R.style.common_dialog);
        View rootView = LayoutInflater.from(ShuQianHistoryActivity.this).inflate(R.layout.dialog_shuqian_layout, null, false);
        dialog.setContentView(rootView);

        EditText nameEt = rootView.findViewById(R.id.name_et);
        View nameCloseIv = rootView.findViewById(R.id.name_close_iv);
        // The address field also requests focus further down, and that later request takes the
        // focus.
        nameEt.requestFocus();
        nameEt.setText(info.title);
        // Places the caret at the end of the prefilled name.
        nameEt.setSelection(info.title.length());
        // Empties the field, and the watcher then hides this button.
        nameCloseIv.setOnClickListener(view -> {
            nameEt.setText("");
        });
        // The watcher is added after setText, so prefilling does not trigger it. The button's
        // first visibility therefore comes from the layout.
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence.toString())) {
                    nameCloseIv.setVisibility(View.GONE);
                } else {
                    nameCloseIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        EditText siteEt = rootView.findViewById(R.id.site_et);
        View shuQianCloseIv = rootView.findViewById(R.id.site_close_iv);
        siteEt.requestFocus();
        String url = info.url;
        siteEt.setText(url);
        siteEt.setSelection(url.length());
        shuQianCloseIv.setOnClickListener(view -> {
            siteEt.setText("");
        });
        // Works like the name field's watcher, toggling the address clear button.
        siteEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence.toString())) {
                    shuQianCloseIv.setVisibility(View.GONE);
                } else {
                    shuQianCloseIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        rootView.findViewById(R.id.cancel_tv).setOnClickListener(view -> {
            dialog.dismiss();
        });

        rootView.findViewById(R.id.confirm_tv).setOnClickListener(view -> {
            // Both values are taken exactly as typed; an empty name or address is not rejected.
            String name = nameEt.getText().toString();
            String siteUrl = siteEt.getText().toString();
            // this screen has no web widgets, so keep the bookmark's own icon
            int icon = info.imgResource;
            // The edited bookmark replaces the old one, which saveShuQian would not find once its
            // name or address changed; the new one goes to the front and the list is stored again.
            webManager.shuqians.remove(info);
            // Because the old entry was removed first, a full list of 100 drops to 99, so
            // saveShuQian's cap does not evict another bookmark.
            webManager.saveShuQian(new ShuqianInfo(siteUrl, name, icon));
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        });

        dialog.show();
    }

    class ShuQianAdapter extends RecyclerView.Adapter<ShuQianHolder> {

        @Override
        public ShuQianHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ShuQianHolder holder = new ShuQianHolder(LayoutInflater.from(ShuQianHistoryActivity.this)
                    .inflate(R.layout.item_shuqian_history_layout, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(ShuQianHolder holder, int position) {
            // The entry captured here is shared by both the delete and the edit handlers for this
            // row.
            ShuqianInfo info = webManager.shuqians.get(position);
            holder.icon.setImageResource(info.imgResource);
            holder.titleTv.setText(info.title);
            holder.siteTv.setText(info.url);

            // Deletion asks for confirmation, with the bookmark's title shown in the message.
            holder.deleteIv.setOnClickListener(view -> {
                CommonDialogHelper commonDialogHelper = new CommonDialogHelper();
                commonDialogHelper.setTitle(getString(R.string.confirm_delete_shuqian));
                commonDialogHelper.setDesc(getString(R.string.sure_delete, info.title));
                commonDialogHelper.setOkText(getString(R.string.comfirm));
                commonDialogHelper.setConfirmBtBg(getDrawable(R.drawable.install_app_bt_bg));
                commonDialogHelper.setClickAction(new CommonDialogHelper.ActionListener() {
                    @Override
                    public void clickOk() {
                        // Removes the bookmark and rewrites the stored list. When the last one
                        // goes, the empty view is shown.
                        webManager.deleteShuQian(info);
                        adapter.notifyDataSetChanged();
                        if (webManager.shuqians.size() == 0) {
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void clickCancel() {

                    }
                });
                commonDialogHelper.showDialog(ShuQianHistoryActivity.this);
            });
            // Opens the edit dialog prefilled from this row's bookmark.
            holder.editIv.setOnClickListener(view -> {
                showShuQianDialog(info);
            });
        }

        @Override
        public int getItemCount() {
            return webManager.shuqians.size();
        }
    }


    class ShuQianHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView titleTv;
        TextView siteTv;
        ImageView editIv;
        ImageView deleteIv;

        public ShuQianHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img);
            titleTv = itemView.findViewById(R.id.title_tv);
            siteTv = itemView.findViewById(R.id.site_tv);
            editIv = itemView.findViewById(R.id.edit_iv);
            deleteIv = itemView.findViewById(R.id.delete_iv);
        }
    }
}
