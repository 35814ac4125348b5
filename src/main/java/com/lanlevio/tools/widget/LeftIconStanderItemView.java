/*
 * Builds a horizontal row by inflating a fixed layout into itself and keeping the icon, title and
 * description views from it. Callers fill the row through setInfo, which sets the icon and both
 * texts from resource ids and stores a click listener. The row's own click handler is installed
 * once, at construction, and forwards each click to whichever listener setInfo last stored.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.tools.R;

public class LeftIconStanderItemView extends LinearLayout {
    private ImageView leftView;
    private ImageView moreView;
    private TextView titleTv;
    private TextView descTv;

    public LeftIconStanderItemView(Context context) {
        super(context);
        initView();
    }

    public LeftIconStanderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LeftIconStanderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor runs this, so the child views are found before setInfo can be called.
     */
    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        // With attachToRoot true, inflate returns this view itself, so the click handler below
        // covers the whole row.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.left_icon_stander_item_view_layout, this, true);
        leftView = findViewById(R.id.left_icon);
        moreView = findViewById(R.id.more_iv);
        titleTv = findViewById(R.id.item_title);
        descTv = findViewById(R.id.item_desc);

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setInfo, or after setInfo with a null listener, do nothing.
                if(onClickListener!=null) onClickListener.onClick(v);
            }
        });
    }

    private OnClickListener onClickListener;

    /**
     * title and desc are string resource ids, passed to TextView.setText(int).
     */
    public void setInfo(int resId,
                        int title,
                        int desc,
                        OnClickListener onClickListener) {
        leftView.setImageResource(resId);
        titleTv.setText(title);
        descTv.setText(desc);
        this.onClickListener = onClickListener;
    }
}
