/*
 * Shows the transfer history in a HistoryFragment and offers a right-side action that clears it,
 * both from storage through TransformUtils and from the fragment's shown data.
 */
package com.lanlevio.tools.transfer.ui;

import android.os.Bundle;
import android.view.View;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.transfer.ui.fragment.HistoryFragment;
import com.lanlevio.tools.transfer.utils.TransformUtils;

public class HistoryActivity extends BaseActivity {
    HistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_layout);
        setTitle(R.string.history_transform);
        showBack();
        View rightTv = findViewById(R.id.right_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransformUtils.cleanHistory(HistoryActivity.this);
                // Empties the fragment's list directly, so the screen matches the cleared store
                // without reloading.
                historyFragment.cleanData();
            }
        });
        // Assigned after the listener is set. This still works because clicks arrive only after
        // onCreate returns, when the field is already set.
        historyFragment = new HistoryFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container,historyFragment).commit();
    }
}
