/*
 * Lists candidate couplet texts as numbered rows, each showing its top, left and right lines.
 * Tapping a row's select control makes that text the shared manager's current text and finishes
 * the host Activity with RESULT_OK, which sends the user back to the screen that opened it.
 */
package com.lanlevio.tools.newYear.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.newYear.manager.NewYearScrollsManager;
import com.lanlevio.tools.newYear.model.NewYearScrollTextModel;

import java.util.List;

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.TextHolder>{

    /**
     * The list is held by reference and is not copied, so it is only as current as the object the
     * caller passed.
     */
    List<NewYearScrollTextModel> list;
    Activity context;
    String text;
    public TextAdapter(Activity context,List<NewYearScrollTextModel> list){
        this.context = context;
        this.list = list;
    }

    public void setText(String text){
        this.text = text;
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TextHolder(LayoutInflater.from(context).inflate(R.layout.item_change_text_layout,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull TextHolder myViewHolder, int i) {
        // The row is read by layout position, so the shown number and the selected model come from
        // the same index.
        NewYearScrollTextModel model = list.get(myViewHolder.getLayoutPosition());
        // Numbers start at 1, so the first row shows "1".
        myViewHolder.sort_tv.setText(String.valueOf(myViewHolder.getLayoutPosition() + 1));
        myViewHolder.top_tv.setText(context.getString(R.string.hengpi) + "：" + model.getTopText());
        myViewHolder.left_tv.setText(context.getString(R.string.shanglian) + "：" + model.getLeftText());
        myViewHolder.right_tv.setText(context.getString(R.string.xialian) + "：" + model.getRightText());
        // The lambda captures the model bound to this row, and rebinding a recycled row replaces
        // the listener.
        myViewHolder.select_tv.setOnClickListener((v)->{
            NewYearScrollsManager.getNewYearScrollsManager().setCurrentText(model);
            context.setResult(Activity.RESULT_OK);
            context.finish();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class TextHolder extends RecyclerView.ViewHolder{
        TextView sort_tv;
        TextView top_tv;
        TextView left_tv;
        TextView right_tv;
        TextView select_tv;
        public TextHolder(@NonNull View itemView) {
            super(itemView);
            sort_tv = itemView.findViewById(R.id.sort_number_tv);
            top_tv = itemView.findViewById(R.id.top_text);
            left_tv = itemView.findViewById(R.id.left_text);
            right_tv = itemView.findViewById(R.id.right_text);
            select_tv = itemView.findViewById(R.id.select_tv);
        }
    }
}
