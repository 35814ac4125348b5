/*
 * Lets the user enter a search term or address, keeps a history of up to 20 non-URL terms, and
 * hands the chosen text back to the caller. The histories list is filled from JSON under the AllSp
 * key "browser_search" in onCreate, shown through HistoryTagAdapter in the flow layout, and
 * written back in onDestroy. Each submission path (the Go button, the keyboard Go action and
 * tapping a history tag) ends in go. go records the term, returns the trimmed text in the
 * "key_world" extra with RESULT_OK, and finishes the activity.
 */
package com.lanlevio.tools.browser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.utils.AllSp;
import com.lanlevio.tools.widget.FlowViewGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BrowserSearchActivity extends BaseActivity {

    EditText inputEt;
    View goTv;
    View cleanIv;

    FlowViewGroup flowViewGroup;
    HistoryTagAdapter historyTagAdapter;
    View historyTitle;


    List<String> histories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_search_layout);
        // Clears both the list and the stored value right away; onDestroy later stores the JSON of
        // the emptied list.
        findViewById(R.id.clean_empty).setOnClickListener(v -> {
            histories.clear();
            AllSp.saveString("browser_search", "");
            historyTagAdapter.notifyDataSetChanged();
            historyTitle.setVisibility(View.GONE);
        });
        flowViewGroup = findViewById(R.id.history_ll);
        historyTitle = findViewById(R.id.history_title);
        cleanIv = findViewById(R.id.clear_iv);
        findViewById(R.id.search_back_iv).setOnClickListener(v -> {
            //返回
            finish();
        });
        goTv = findViewById(R.id.go);
        goTv.setOnClickListener(v -> {
            String key = inputEt.getText().toString();
            go(key);
        });

        findViewById(R.id.clear_iv).setOnClickListener(v -> {
            inputEt.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEt.getWindowToken(), 0); //隐藏键盘

        });
        inputEt = findViewById(R.id.search_tv);
        // When the caller passes a "url" extra, the field is prefilled and, after a 300 ms delay,
        // focused with select-all-on-focus set.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            inputEt.setText(url);
            //延迟处理
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    inputEt.requestFocus();
                    inputEt.setSelectAllOnFocus(true);
                }
            }, 300);

        }
        // Keeps the clear icon and the Go button in step with the text, so both are active only
        // while the field is non-empty. It is registered after the prefill above, so that setText
        // does not pass through it.
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    cleanIv.setVisibility(View.VISIBLE);
                    goTv.setEnabled(true);
                } else {
                    cleanIv.setVisibility(View.GONE);
                    goTv.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Go action submits; returning false for any other action
                // leaves it to the default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:

                        String s = inputEt.getText().toString();
                        go(s);
                        return true;
                }
                return false;
            }
        });

        String string = AllSp.getString("browser_search");
        if (!TextUtils.isEmpty(string)) {
            // The stored value is a JSON array of strings; when nothing is stored, the history
            // title starts hidden.
            List<String> list = new Gson().fromJson(string, new TypeToken<ArrayList<String>>() {
            }.getType());
            histories.addAll(list);
        } else {
            historyTitle.setVisibility(View.GONE);
        }
        historyTagAdapter = new HistoryTagAdapter();
        flowViewGroup.setAdapter(historyTagAdapter);
    }

    /**
     * Builds one tag view per history entry by position; getItem returns null, so entries are
     * reached only through histories.
     */
    class HistoryTagAdapter extends FlowViewGroup.TagFlowAdapter {


        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public View getView(final int pos) {
            View view = LayoutInflater.from(BrowserSearchActivity.this).inflate(R.layout.item_browser_history_layout, flowViewGroup, false);
            view.findViewById(R.id.delete_iv).setOnClickListener(v -> {
                // Removes by the index captured when this view was built and hides the title once
                // the list is empty; the change is saved only in onDestroy.
                histories.remove(pos);
                notifyDataSetChanged();
                if (histories.size() == 0) {
                    historyTitle.setVisibility(View.GONE);
                }
            });
            ((TextView) view.findViewById(R.id.tag_tv)).setText(histories.get(pos));
            view.setOnClickListener(v -> go(histories.get(pos)));

            return view;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Blank or whitespace-only input returns without any effect.
     */
    private void go(String s) {
        if (TextUtils.isEmpty(s.trim())) {
            return;
        }

        historyTitle.setVisibility(View.VISIBLE);
        String trimStr = s.trim();
        // Example with 20 stored terms: submitting a new term drops index 0 and appends the new
        // one, keeping 20. Resubmitting a stored term removes and re-appends it, so it moves to
        // the end and the size stays the same.
        if (!Patterns.WEB_URL.matcher(trimStr).matches()) {
            // 不是 url 才保存 历史记录，若是 Url ，则不保存


            // 如果当前历史记录存在，则移到末尾
            if (histories.contains(trimStr)) {
                histories.remove(trimStr);
            } else if (histories.size() >= 20) {
                // At 20 entries the oldest (index 0) makes room for the new one.
                histories.remove(0);
            }

            histories.add(trimStr);

        }

        // The caller receives the trimmed text whether or not it is a URL; the history is
        // persisted by onDestroy after finish.
        Intent intent = new Intent();
        intent.putExtra("key_world", s.trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Always writes the full list, so an emptied history is stored as an empty JSON array
        // rather than an empty string.
        AllSp.saveString("browser_search", new Gson().toJson(histories));
    }

}
