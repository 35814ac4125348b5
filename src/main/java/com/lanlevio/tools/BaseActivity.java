/*
 * Base activity for the app's screens, with shared title-bar helpers and a common status bar
 * color. onCreate stores the context and then sets that color. The helpers look up optional title
 * views by id and do nothing when the current layout lacks them, so they only work after
 * setContentView. Taps on the right text and right icon go through onClick to the empty
 * clickRightTv and clickRightIcon hooks, which subclasses override.
 */
package com.lanlevio.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.tools.utils.StatusBarToolUtils;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate before super.onCreate runs, so getContext returns null until then.
     */
    Context mContext;
    public static final int REQUEST_CODE_WRITE_FILE = 200;
    public static final int REQUEST_CODE_OPEN_GPS = 205;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        // Every subclass gets this color unless it calls setStatueBarColor again after
        // super.onCreate.
        setStatueBarColor(0xff3478f6);
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Needs back_iv in the content view that is already set; without it the call does nothing.
     */
    public void showBack() {
        View titleBack = findViewById(R.id.back_iv);
        if (titleBack != null) {
            titleBack.setVisibility(View.VISIBLE);
            titleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void showTitleRightTv(int strId) {
        TextView rightTv = findViewById(R.id.right_tv);
        if (rightTv != null) {
            rightTv.setVisibility(View.VISIBLE);
            // A zero id keeps whatever text the layout already has.
            if (strId != 0)
                rightTv.setText(strId);
            rightTv.setOnClickListener(this);

        }
    }

    public void showTitleRightTv(int strId, int drawableResId) {
        TextView rightTv = findViewById(R.id.right_tv);
        if (rightTv != null) {
            rightTv.setVisibility(View.VISIBLE);
            if (strId != 0)
                rightTv.setText(strId);
            // Places the drawable at the end of the text; a zero id means no drawable there.
            rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableResId, 0);
            rightTv.setOnClickListener(this);

        }
    }

    /**
     * Writes to the layout's title_tv instead of the window title; does nothing if the layout has
     * no such view.
     */
    @Override
    public void setTitle(int titleId) {
        TextView titleTv = findViewById(R.id.title_tv);
        if (titleTv != null) {
            titleTv.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleTv = findViewById(R.id.title_tv);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public void showRightIcon(int resId) {
        ImageView ic = findViewById(R.id.right_icon);
        if (ic != null) {
            ic.setVisibility(View.VISIBLE);
            if (resId != 0)
                ic.setImageResource(resId);
            ic.setOnClickListener(this);
        }
    }

    /**
     * Empty hooks: they run only when onClick matches the view id, and subclasses fill them in.
     */
    public void clickRightTv(View v) {

    }

    public void clickRightIcon(View v) {

    }

    public void setStatueBarColor(int color) {
        StatusBarToolUtils.setColor(this, color);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Ids other than right_tv and right_icon are ignored; a subclass that overrides onClick
     * replaces this dispatch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.right_tv:
                clickRightTv(v);
                break;
            case R.id.right_icon:
                clickRightIcon(v);
                break;
        }
    }
}
