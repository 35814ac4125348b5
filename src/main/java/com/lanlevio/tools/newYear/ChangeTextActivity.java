/*
 * Lets the user search the scroll texts held by NewYearScrollsManager and shows the matches in a
 * vertical RecyclerView. The activity keeps its own list, which is handed to TextAdapter. Each
 * edit to the search field rebuilds that list through filterData and then notifies the adapter.
 * The clear icon empties the field, and that edit itself brings back the full catalogue.
 */
package com.lanlevio.tools.newYear;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.newYear.adapter.TextAdapter;
import com.lanlevio.tools.newYear.manager.NewYearScrollsManager;
import com.lanlevio.tools.newYear.model.NewYearScrollTextModel;

import java.util.ArrayList;
import java.util.List;

public class ChangeTextActivity extends BaseActivity {

    RecyclerView recyclerView;
    TextAdapter textAdapter;
    View cancelView, closeIv;
    List<NewYearScrollTextModel> list;
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_text_layout);
        setTitle(R.string.change_text);
        editText = findViewById(R.id.input_et);
        editText.setHint(R.string.search_new_year);
        cancelView = findViewById(R.id.cancel_tv);
        closeIv = findViewById(R.id.close_iv);

        // A copy, so filtering never touches the manager's catalogue.
        list = new ArrayList<>(NewYearScrollsManager.getNewYearScrollsManager().getTexts());

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        textAdapter = new TextAdapter(this, list);
        recyclerView.setAdapter(textAdapter);
        // Clicks on the clear icon and on cancel are handled in onClick below.
        closeIv.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming makes whitespace-only input count as empty, so it hides the clear icon
                // and restores the whole catalogue rather than searching for spaces.
                String text = charSequence.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    closeIv.setVisibility(View.GONE);
                } else {
                    closeIv.setVisibility(View.VISIBLE);
                }
                filterData(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Empties and refills the same list object passed to the adapter at creation, then calls
     * notifyDataSetChanged. Matching is case-sensitive and checks the top, left and right texts of
     * each model.
     */
    private void filterData(String text) {
        list.clear();
        if (TextUtils.isEmpty(text)) {
            list.addAll(NewYearScrollsManager.getNewYearScrollsManager().getTexts());
        } else {
            List<NewYearScrollTextModel> startWithTextList = new ArrayList<>();
            List<NewYearScrollTextModel> containTextList = new ArrayList<>();
            for (NewYearScrollTextModel model : NewYearScrollsManager.getNewYearScrollsManager().getTexts()) {
                String topText = model.getTopText();
                String leftText = model.getLeftText();
                String rightText = model.getRightText();
                // Because of the else-if, each model lands in at most one group. For a search of
                // "ab", a model whose left text is "abc" goes into startWithTextList. A model
                // whose right text is "xab" goes into containTextList.
                if (topText.startsWith(text) || leftText.startsWith(text)
                        || rightText.startsWith(text)) {
                    startWithTextList.add(model);
                } else if (topText.contains(text) || leftText.contains(text)
                        || rightText.contains(text)) {
                    containTextList.add(model);
                }
            }
            // Prefix matches are placed before substring matches, and each group keeps the
            // catalogue's order.
            list.addAll(startWithTextList);
            list.addAll(containTextList);
        }
        textAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The base class's click handling runs first for every click, before the ids handled here.
        super.onClick(view);
        if (view.getId() == R.id.close_iv) {
            // Setting empty text fires onTextChanged, which hides this icon and refills the list
            // with every text.
            editText.setText("");
        } else if (view.getId() == R.id.cancel_tv) {
            // Leaves without a choice, as back does.
            finish();
        }
    }
}
