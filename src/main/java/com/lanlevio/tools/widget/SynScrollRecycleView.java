/*
 * Shows two RecyclerViews from one inflated layout that scroll in lockstep: scrolling either list
 * replays the same dx/dy on the other. Each list gets its own adapter of 100 rows, each 150 px
 * tall and labelled with its position. Because both lists have equal content, a pixel offset
 * points to the same row in each. The two scroll listeners refer to each other through a shared
 * two-element array.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.R;

public class SynScrollRecycleView extends LinearLayout {
    private RecyclerView recyclerViewLeft;
    private RecyclerView recyclerViewRight;

    public SynScrollRecycleView(Context context) {
        super(context);
        init();
    }

    public SynScrollRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SynScrollRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 两个RecycleView滚动联动
     * <p>
     * 思路：
     * 1、接收到R1的滚动状态，移除R2监听器，然后手动滚动R2，滚动后再次将R2的监听器加上
     * 2、接收到R2的滚动状态，移除R1监听器，然后手动滚动R1，滚动后再次将R1的监听器加上
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.syn_layout, this, true);
        recyclerViewLeft = findViewById(R.id.recycle_1);
        recyclerViewRight = findViewById(R.id.recycle_2);

        // An array lets each anonymous listener name the other one before both exist. The
        // effectively final local array is captured, and its slots are filled afterwards.
        RecyclerView.OnScrollListener[] scrollListeners = new RecyclerView.OnScrollListener[2];
        scrollListeners[0] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //1、接收到R1的滚动状态，移除R2监听器，然后手动滚动R2，滚动后再次将R2的监听器加上
                recyclerViewRight.removeOnScrollListener(scrollListeners[1]);
                // Without the removal above, this scrollBy would fire the right list's listener,
                // which would scroll the left list again, back and forth without end. For example,
                // a 40 px drag down on the left list calls scrollBy(0, 40) here.
                recyclerViewRight.scrollBy(dx, dy);
                recyclerViewRight.addOnScrollListener(scrollListeners[1]);
            }
        };
        scrollListeners[1] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //2、接收到R2的滚动状态，移除R1监听器，然后手动滚动R1，滚动后再次将R1的监听器加上
                recyclerViewLeft.removeOnScrollListener(scrollListeners[0]);
                recyclerViewLeft.scrollBy(dx, dy);
                recyclerViewLeft.addOnScrollListener(scrollListeners[0]);
            }
        };
        //给两个recycleview设置同步到对方
        recyclerViewLeft.addOnScrollListener(scrollListeners[0]);
        recyclerViewRight.addOnScrollListener(scrollListeners[1]);

        //设置adapter，显示0到99
        recyclerViewLeft.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewLeft.setAdapter(new MyAdapter());
        recyclerViewRight.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewRight.setAdapter(new MyAdapter());
    }

    class MyAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(getContext());
            // The fixed height keeps the pixel mirroring aligned row for row. 100 rows give each
            // list 15000 px of content.
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
            return new MyHolder(textView);
        }

        /**
         * The label is the adapter position, from 0 to 99.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("" + position);
        }

        @Override
        public int getItemCount() {
            return 100;
        }
    }

    /**
     * The holder has no extra fields. Its item view is the TextView that onBindViewHolder casts
     * back.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        public MyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
