/*
 * Shows a searchable list of the entries from IdInfo.initOtherIds and returns the one the user
 * taps. Typing filters the full list into searchInfos, which the adapter reads directly, so each
 * change to it is followed by notifyDataSetChanged. The cancel and close views clear the field,
 * and that text change restores the full list. A tapped row goes into the result intent under
 * "data" with RESULT_OK, and the activity finishes.
 */
package com.lanlevio.tools.scanner.scanlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.scanner.model.IdInfo;

import java.util.ArrayList;
import java.util.List;

public class AddIdActivity extends BaseActivity {
    EditText editText;
    View cancelView;
    View closeIv;
    RecyclerView recyclerView;
    /**
     * Backing list for the adapter; it is cleared and refilled in place rather than replaced, so
     * the adapter keeps reading the same list object.
     */
    List<IdInfo> searchInfos = new ArrayList<>();
    /**
     * Unfiltered source list, never reassigned after onCreate; searchInfos is rebuilt from it on
     * every text change.
     */
    List<IdInfo> allInfos;
    IdAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_id_activity);
        setTitle(R.string.more_id);
        showBack();
        allInfos = IdInfo.initOtherIds();
        searchInfos.addAll(allInfos);
        editText = findViewById(R.id.input_et);
        cancelView = findViewById(R.id.cancel_tv);
        closeIv = findViewById(R.id.close_iv);
        recyclerView = findViewById(R.id.recycle_view);
        closeIv.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        adapter = new IdAdapter();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so input of only spaces counts as empty and shows the full list with
                // the close icon hidden.
                String text = s.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    closeIv.setVisibility(View.GONE);
                    searchInfos.clear();
                    searchInfos.addAll(allInfos);
                    adapter.notifyDataSetChanged();
                } else {
                    // String.contains makes matching case-sensitive and position-free, so typing
                    // "ID" matches a name containing "ID" anywhere but not one containing only
                    // "id".
                    List<IdInfo> matches = new ArrayList<>();
                    for (IdInfo idInfo : allInfos) {
                        if (idInfo.name.contains(text)) {
                            matches.add(idInfo);
                        }
                    }
                    // Matches are collected first and then copied in, so allInfos is only read
                    // while searchInfos is rebuilt.
                    searchInfos.clear();
                    searchInfos.addAll(matches);
                    adapter.notifyDataSetChanged();
                    closeIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cancel_tv || id == R.id.close_iv) {
            // Clearing the text fires onTextChanged with empty input, which restores the full list
            // and hides the close icon.
            editText.setText("");
        }
    }

    class IdHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView descTv;

        public IdHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name);
            descTv = itemView.findViewById(R.id.desc);
        }
    }

    class IdAdapter extends RecyclerView.Adapter<IdHolder> {

        @Override
        public IdHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AddIdActivity.this).inflate(R.layout.search_id_item_layout, parent, false);
            return new IdHolder(view);
        }

        @Override
        public void onBindViewHolder(IdHolder holder, int position) {
            IdInfo info = searchInfos.get(position);
            holder.nameTv.setText(info.name);
            // Size label: a width of 35 and a height of 45 give "35mm*45mm".
            holder.descTv.setText(info.width + "mm*" + info.height + "mm");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The caller reads the chosen entry from the extra "data" after receiving
                    // RESULT_OK.
                    intent.putExtra("data", info);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return searchInfos.size();
        }
    }
}
