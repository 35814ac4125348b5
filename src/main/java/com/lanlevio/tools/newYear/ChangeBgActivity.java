/*
 * Shows the selectable backgrounds in a grid: the layout is inflated, the title set, and a
 * BgAdapter created with this activity as its context fills the grid view.
 */
package com.lanlevio.tools.newYear;

import android.os.Bundle;
import android.widget.GridView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.newYear.adapter.BgAdapter;

public class ChangeBgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bg_layout);
        setTitle(R.string.change_style);
        GridView gridView = findViewById(R.id.grid_view);
        gridView.setAdapter(new BgAdapter(this));
    }
}
