/*
 * Renders one preview row per background in the shared manager's list, drawing the manager's
 * current text in that background's color and images. Count, items and views all index the same
 * list, so position i is always one background. Tapping a row's select control makes that
 * background current and closes the hosting activity with RESULT_OK, so the adapter needs an
 * Activity as its context.
 */
package com.lanlevio.tools.newYear.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.newYear.manager.NewYearScrollsManager;
import com.lanlevio.tools.newYear.model.NewYearScrollBgModel;
import com.lanlevio.tools.newYear.model.NewYearScrollTextModel;
import com.lanlevio.tools.utils.DensityUtil;
import com.lanlevio.tools.widget.NewYearView;

public class BgAdapter extends BaseAdapter {

    Context context;
    /**
     * The text is read once in the constructor, so every row shows the same text, and a later
     * change to the manager's current text is not seen until a new adapter is built.
     */
    NewYearScrollTextModel text;
    public BgAdapter(Context context){
        this.context = context;
        text =  NewYearScrollsManager.getNewYearScrollsManager().getCurrentText();
    }

    @Override
    public int getCount() {
        return NewYearScrollsManager.getNewYearScrollsManager().getBgs().size();
    }

    @Override
    public Object getItem(int i) {
        return NewYearScrollsManager.getNewYearScrollsManager().getBgs().get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, which matches the list's fixed order.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused, and a new one is inflated only when none is passed in; the
        // child views are looked up again on every call.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_change_bg_layout,viewGroup,false);
        }
        NewYearScrollBgModel bgModel = NewYearScrollsManager.getNewYearScrollsManager().getBgs().get(i);
        NewYearView leftView = view.findViewById(R.id.left_view);
        NewYearView rightView = view.findViewById(R.id.right_view);
        TextView top_tv = view.findViewById(R.id.top_tv);
        View top_ll = view.findViewById(R.id.top_ll);
        TextView fu_tv = view.findViewById(R.id.fu_tv);
        top_tv.setText(text.getTopText());
        leftView.setText(text.getLeftText());
        // Size and divider are given in dp and turned into pixels, 10dp and 1dp, so they scale
        // with screen density.
        leftView.setTextSize(DensityUtil.dp2px(10));
        leftView.setTextDividerHeight(DensityUtil.dp2px(1));
        // Color.parseColor takes the background's hex string, such as "#ECD5A2", and throws
        // IllegalArgumentException if the string can't be parsed.
        leftView.setTextColor(Color.parseColor(bgModel.getColor()));
        rightView.setText(text.getRightText());
        rightView.setTextSize(DensityUtil.dp2px(10));
        rightView.setTextDividerHeight(DensityUtil.dp2px(1));
        rightView.setTextColor(Color.parseColor(bgModel.getColor()));
        top_tv.setTextColor(Color.parseColor(bgModel.getColor()));
        fu_tv.setTextColor(Color.parseColor(bgModel.getColor()));
        top_ll.setBackgroundResource(bgModel.getTopBg());
        leftView.setBackgroundResource(bgModel.getLeftBg());
        rightView.setBackgroundResource(bgModel.getRightBg());
        fu_tv.setBackgroundResource(bgModel.getFuBg());
        // The listener is replaced on each bind and captures the final i, so a recycled row
        // selects the background it now shows.
        view.findViewById(R.id.select_this).setOnClickListener((v)->{
            NewYearScrollsManager.getNewYearScrollsManager().setCurrentBg(NewYearScrollsManager.getNewYearScrollsManager().getBgs().get(i));
            ((Activity)context).setResult(Activity.RESULT_OK);
            ((Activity)context).finish();
        });
        return view;
    }
}
