/*
 * Builds one row of a settings list by inflating a layout into itself, then fills it in one of two
 * modes: a text row that is clickable as a whole, or a switch row that reports each toggle. The
 * static factories create a row, give it full width and wrapped height, and fill it. A separate
 * helper inflates a section title. Both modes call back through one listener, passing the title
 * resource id so that a single listener can tell the rows apart. Every constructor fills the child
 * fields through initView, so the setters work on any constructed row.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.lanlevio.tools.R;

public class SettingItemView extends LinearLayout {
    /**
     * Child views are looked up once in initView and used by every setter, which needs the
     * inflated layout to contain each of these ids.
     */
    ImageView leftIcon;
    TextView leftTv;
    TextView rightTv;
    SwitchButton switchButton;
    View rightIv;

    public SettingItemView(Context context) {
        super(context);
        initView();
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With attachToRoot true, the layout's children are added to this row and the call returns
        // the row itself, so the lookups below search its children.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.setting_item_layout, this, true);
        leftIcon = inflate.findViewById(R.id.left_icon);
        leftTv = inflate.findViewById(R.id.left_tv);
        rightTv = inflate.findViewById(R.id.right_tv);
        switchButton = inflate.findViewById(R.id.check_view);
        rightIv = inflate.findViewById(R.id.right_icon);
    }

    /**
     * Text-row mode. Each call replaces the row's click listener. A null listener leaves clicks
     * doing nothing.
     */
    public void setInfo(int imgId, int titleId, String rightTvStr, final ItemCLickListener itemCLickListener) {

        //no img
        if (imgId == 0) {
            leftIcon.setVisibility(GONE);
        } else {
            leftIcon.setVisibility(VISIBLE);
            leftIcon.setImageResource(imgId);
        }

        leftTv.setText(titleId);
        rightTv.setText(rightTvStr);
        // The lambda captures titleId, so a row built with a title resource id reports that same
        // id to clickItem.
        setOnClickListener(v -> {
            if (itemCLickListener != null) {
                itemCLickListener.clickItem(titleId);
            }
        });
    }

    /**
     * Switch-row mode hides the right text and the arrow, then shows the switch. The checked state
     * is set before the new listener is attached, so the initial state is not reported to it.
     * After that, each toggle calls onChange with titleId.
     */
    public void showCheckView(int imgId, int titleId, boolean checked, final ItemCLickListener itemCLickListener) {
        rightTv.setVisibility(GONE);
        rightIv.setVisibility(GONE);
        leftIcon.setImageResource(imgId);
        leftTv.setText(titleId);
        switchButton.setVisibility(VISIBLE);
        switchButton.setChecked(checked);
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (itemCLickListener != null) {
                itemCLickListener.onChange(isChecked, titleId);
            }
        });
    }

    /**
     * Factory for a text row. The layout params are set before setInfo, and setInfo only fills
     * content.
     */
    public static SettingItemView getSettingView(Context context, int imgId, int titleId, String rightTvStr, final ItemCLickListener itemCLickListener) {
        SettingItemView settingItemView = new SettingItemView(context);
        // The row fills the parent's width and wraps its content's height.
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settingItemView.setLayoutParams(layoutParams);
        settingItemView.setInfo(imgId, titleId, rightTvStr, itemCLickListener);
        return settingItemView;
    }

    /**
     * Same as getSettingView, but fills the row through showCheckView.
     */
    public static SettingItemView getSettingViewWithSwitch(Context context, int imgId, int titleId, boolean checked, final ItemCLickListener itemCLickListener) {
        SettingItemView settingItemView = new SettingItemView(context);
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settingItemView.setLayoutParams(layoutParams);
        settingItemView.showCheckView(imgId, titleId, checked,itemCLickListener);
        return settingItemView;
    }

    public static View getTitleView(Context context, int titleId) {
        // With a null root, the header keeps no parent-derived layout params until a container
        // adds it. titleId must name a string resource.
        View inflate = LayoutInflater.from(context).inflate(R.layout.setting_titem_title_layout, null);
        TextView titleTv = inflate.findViewById(R.id.title_tv);
        titleTv.setText(titleId);
        return inflate;
    }

    /**
     * Shared callback for both row modes. The id is the row's title resource id: text rows call
     * clickItem and switch rows call onChange.
     */
    public interface ItemCLickListener {

        void clickItem(int id);

        void onChange(boolean checked, int id);

    }
}
