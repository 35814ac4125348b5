/*
 * Lists saved couplet records, each showing its three lines and a save time given relative to
 * today. Each row has three actions. Delete asks for confirmation, removes the record from the
 * shared list, writes the remaining list to SharedPreferences as JSON and deletes the record's
 * image file. Edit loads the record's font, background and text into the shared manager and opens
 * NewYearActivity. Share sends the image file through the system chooser.
 */
package com.lanlevio.tools.newYear.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lanlevio.tools.newYear.NewYearActivity;
import com.lanlevio.tools.newYear.manager.NewYearScrollsManager;
import com.lanlevio.tools.newYear.model.SaveNewYearModel;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyNewYearAdapter extends RecyclerView.Adapter<MyNewYearAdapter.MyNewYearHolder>{

    Context context;
    /**
     * This is the caller's own list object; delete removes records from it in place and then saves
     * the whole list.
     */
    List<SaveNewYearModel> list;
    /**
     * Both formats use the device's default locale and time zone, as does DateUtils.isToday.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public MyNewYearAdapter(Context context,List<SaveNewYearModel> list){
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyNewYearHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyNewYearHolder(LayoutInflater.from(context).inflate(R.layout.item_my_new_year_layout,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(final MyNewYearHolder myNewYearHolder, int i) {
        final SaveNewYearModel model = list.get(i);
        myNewYearHolder.top_tv.setText(context.getString(R.string.hengpi) + "：" + model.getText().getTopText());
        myNewYearHolder.left_tv.setText(context.getString(R.string.shanglian) + "：" + model.getText().getLeftText());
        myNewYearHolder.right_tv.setText(context.getString(R.string.xialian) + "：" + model.getText().getRightText());
        long time = model.getTime();
        String t;
        // The label is "today HH:mm" for today, "yesterday HH:mm" when adding one day lands in
        // today, and the full date otherwise. For example, a record saved at 23:30 the day before
        // plus 24 hours gives 23:30 today, so isToday is true and the yesterday label is used.
        if(DateUtils.isToday(time)){
            t = context.getString(R.string.today) + " " + timeFormat.format(new Date(time));
        }else{
            if(DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)){
                t = context.getString(R.string.yestory) + " " + timeFormat.format(new Date(time));
            }else {
                t = simpleDateFormat.format(new Date(time));
            }
        }
        myNewYearHolder.time_tv.setText(t);
        myNewYearHolder.delete_iv.setOnClickListener((v)->{
            CommonDialogHelper helper = new CommonDialogHelper();
            helper.setTitle(context.getString(R.string.delete_confirm));
            helper.setDesc(context.getString(R.string.clear_new_year_content1));
            helper.setOkText(context.getString(R.string.clean));
            helper.setCancelText(context.getString(R.string.not_delete));
            helper.setConfirmBtBg(context.getDrawable(R.drawable.install_app_bt_bg));
            helper.setClickAction(new CommonDialogHelper.ActionListener() {
                @Override
                public void clickOk() {
                    // The row's position is read when the button is clicked rather than using the
                    // bound i, because earlier deletions may have moved it; notifyDataSetChanged
                    // then rebinds every row.
                    list.remove(myNewYearHolder.getLayoutPosition());
                    notifyDataSetChanged();
                    // commit writes synchronously, storing the Gson form of the remaining list
                    // under the key "my_new_year" in the file of the same name.
                    context.getSharedPreferences("my_new_year",Context.MODE_PRIVATE)
                            .edit().putString("my_new_year",new Gson().toJson(list))
                            .commit();
                    // The image is removed only after the list is saved; if the file is missing
                    // nothing happens, and the result of delete is not checked.
                    File file = new File(model.getResultFilePath());
                    if(file.exists()){
                        file.delete();
                    }
                }

                @Override
                public void clickCancel() {

                }
            });
            helper.showDialog(context);
        });
        myNewYearHolder.edit_iv.setOnClickListener((v)->{
            // The record's font, background and text are put into the shared manager before the
            // launch, so they are set when NewYearActivity starts. The extras carry the isDaoFu
            // flag, the header path and pre_model set to true. The current activity is then
            // finished, so the context must be an Activity.
            NewYearScrollsManager.getNewYearScrollsManager().setCurrentFont(model.getFontModel());
            NewYearScrollsManager.getNewYearScrollsManager().setCurrentBg(model.getBg());
            NewYearScrollsManager.getNewYearScrollsManager().setCurrentText(model.getText());
            Intent intent = new Intent(context,NewYearActivity.class);
            intent.putExtra("isDaoFu",model.isDaoFu());
            intent.putExtra("header_path",model.getHeaderPath());
            intent.putExtra("pre_model",true);
            context.startActivity(intent);
            ((Activity)context).finish();
        });
        myNewYearHolder.shared_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);//action设置为分享
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,"com.lanlevio.tools.fileProvider",new File(model.getResultFilePath())));
                    intent.setType("image/*");
                }else{
                    Uri uri = Uri.fromFile(new File(model.getResultFilePath()));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/*");
                }
                // The chooser is titled with the app name.
                context.startActivity(Intent.createChooser(intent,context.getString(R.string.app_name)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views once per holder; the share icon is found by the id share_iv.
     */
    public class MyNewYearHolder extends RecyclerView.ViewHolder {

        TextView top_tv;
        TextView left_tv;
        TextView right_tv;
        ImageView delete_iv;
        ImageView edit_iv;
        ImageView shared_iv;
        TextView time_tv;
        public MyNewYearHolder(@NonNull View itemView) {
            super(itemView);
            top_tv = itemView.findViewById(R.id.top_tv);
            left_tv = itemView.findViewById(R.id.left_tv);
            right_tv = itemView.findViewById(R.id.right_tv);
            time_tv = itemView.findViewById(R.id.time_tv);
            delete_iv = itemView.findViewById(R.id.delete_iv);
            edit_iv = itemView.findViewById(R.id.edit_iv);
            shared_iv = itemView.findViewById(R.id.share_iv);
        }
    }
}
