/*
 * Lists saved QR images from the app's external "QR/500" folder, newest first, and shows each
 * one's preview, time, size label and actions. A file with the same name under "QR/300" or
 * "QR/1000" is treated as another size of the same code. Delete and clear-all remove all three
 * names, and share picks one of them. The row's chosen size is kept only in QrFile.size, and both
 * the size pop-up and share read it by its leading digits. The qrFiles list is shared by the
 * loader, the adapter and the delete handlers, so each change to it needs a matching adapter
 * notify call.
 */
package com.lanlevio.tools.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lanlevio.tools.utils.FileUtils;
import com.android.screenrecorder.helper.ScreenFileUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QrHistoryActivity extends BaseActivity {

    RecyclerView recyclerView;
    HistoryAdapter historyAdapter;
    /**
     * Filled once by loadData and read directly by the adapter, so any change to it must be
     * followed by a notify call.
     */
    List<QrFile> qrFiles=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_history_layout);
        showBack();
        setTitle(R.string.qr_history);
        // The "clean" text on the right of the title routes taps to clickRightTv.
        showTitleRightTv(R.string.clean);

        recyclerView=findViewById(R.id.recycle_view);
        loadData();
    }

    private void loadData() {
        // Only the 500 folder is scanned, newest first, so every row starts labelled 500 * 500. A
        // missing folder leaves the list empty.
        File file=new File(getExternalFilesDir(null),"QR/500");
        if(file.exists()){
            File[] files= file.listFiles();
            // The comparator passes b before a, so the sort is descending: files modified at times
            // 200 and 100 come out in the order 200, then 100.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for(int i=0;i<files.length;i++){
                // Later startsWith("300"/"500"/"1000") checks on this label only work if the
                // formatted string begins with the size text.
                qrFiles.add(new QrFile(getString(R.string.qr_size_data,"500 * 500"),files[i]));
            }
        }
        // The adapter is attached after the list is filled, and the scan runs on the main thread
        // during onCreate.
        historyAdapter=new HistoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(historyAdapter);
    }

    @Override
    public void clickRightTv(View v) {
        CommonDialogHelper commonDialogHelper = new CommonDialogHelper();
        commonDialogHelper.setTitle(getString(R.string.qr_clean_title));
        commonDialogHelper.setDesc(getString(R.string.qr_clean_all_desc));
        commonDialogHelper.setOkText(getString(R.string.clean));
        commonDialogHelper.setCancelText(getString(R.string.not_delete));
        commonDialogHelper.setConfirmBtBg(getDrawable(R.drawable.install_app_bt_bg));
        commonDialogHelper.setClickAction(new CommonDialogHelper.ActionListener() {
            @Override
            public void clickOk() {
                // delete() on a missing size just returns false and the result is ignored, so a
                // code that lacks its 300 or 1000 version does not stop the loop.
                for(QrFile item:qrFiles){
                    new File(getExternalFilesDir(null),"QR/300/"+item.file.getName()).delete();
                    new File(getExternalFilesDir(null),"QR/500/"+item.file.getName()).delete();
                    new File(getExternalFilesDir(null),"QR/1000/"+item.file.getName()).delete();
                }
                // Every row is gone, so a full refresh is used instead of per-item removal.
                qrFiles.clear();
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void clickCancel() {

            }
        });
        commonDialogHelper.showDialog(QrHistoryActivity.this);
    }


    /**
     * 展示二维码分辨率
     */
    private void showPop(QrFile qrFile, TextView showView) {
        View root = View.inflate(this, R.layout.choose_size_pop_layout, null);
        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(root);
        popupWindow.setBackgroundDrawable(getDrawable(R.drawable.trans));
        popupWindow.setOutsideTouchable(true);
        TextView size300Tv = root.findViewById(R.id.size_300);
        TextView size500Tv = root.findViewById(R.id.size_500);
        TextView size1000Tv = root.findViewById(R.id.size_1000);
        // The check mark follows the current label's prefix. For example, "1000 * 1000" fails the
        // "300" and "500" tests and marks the 1000 row.
        if(showView.getText().toString().startsWith("300")){
            size300Tv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.qr_size_check_icon,0);
        }else if(showView.getText().toString().startsWith("500")){
            size500Tv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.qr_size_check_icon,0);
        }else if(showView.getText().toString().startsWith("1000")){
            size1000Tv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.qr_size_check_icon,0);
        }

        // Runs on every dismissal, whether from a size tap or a touch outside the window, so the
        // arrow always returns to pointing down.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_down,0);
            }
        });
        // The choice is written into qrFile.size, so it survives rebinding and steers share. It is
        // not saved, and loadData resets it to 500.
        size300Tv.setOnClickListener(v -> {
            qrFile.size = getString(R.string.qr_size_data, "300 * 300");
            showView.setText(qrFile.size);
            popupWindow.dismiss();
        });
        size500Tv.setOnClickListener(v -> {
            qrFile.size = getString(R.string.qr_size_data, "500 * 500");
            showView.setText(qrFile.size);
            popupWindow.dismiss();
        });
        size1000Tv.setOnClickListener(v -> {
            qrFile.size = getString(R.string.qr_size_data, "1000 * 1000");
            showView.setText(qrFile.size);
            popupWindow.dismiss();
        });
        // Anchors the pop-up directly below the tapped label.
        popupWindow.showAsDropDown(showView);
    }




    /**
     * file always points at the copy in the 500 folder. size is only a label that tells share
     * which sibling file to send.
     */
    class QrFile{
        public File file;
        public String size;

        public QrFile(String size, File file) {
            this.size = size;
            this.file = file;
        }
    }

    class HistoryHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public TextView recordTimeTv,recordNameTv;
        public View deleteView;
        public View shareView;
        public View downloadView;

        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.img);
            recordTimeTv=itemView.findViewById(R.id.record_time_tv);
            recordNameTv=itemView.findViewById(R.id.record_name_tv);
            deleteView=itemView.findViewById(R.id.delete_view);
            shareView=itemView.findViewById(R.id.share_view);
            downloadView=itemView.findViewById(R.id.download_view);
        }
    }


    /**
     * Reads the activity's qrFiles directly and keeps no copy of its own.
     */
    class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder>{

        @NonNull
        @Override
        public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(QrHistoryActivity.this).inflate(R.layout.qr_history_item_list,parent,false);
            return new HistoryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
            QrFile qrFile=qrFiles.get(position);
            // The preview always shows the 500 file, whatever size is selected.
            Glide.with(QrHistoryActivity.this).load(qrFile.file.getAbsolutePath()).into(holder.imageView);
            // Files modified today show the "today" string plus a time from getMinite. Older files
            // show the full value from getFileLastModifiedTime.
            if (DateUtils.isToday(qrFile.file.lastModified())) {
                holder.recordTimeTv.setText(getString(R.string.today) + " " + ScreenFileUtils.INSTANCE.getMinite(qrFile.file));
            } else {
                holder.recordTimeTv.setText(ScreenFileUtils.INSTANCE.getFileLastModifiedTime(qrFile.file));
            }
            holder.recordNameTv.setText(qrFile.size);
            // Rebinding resets the arrow to point down, even if a pop-up was open for a recycled
            // view.
            holder.recordNameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_down,0);
            holder.recordNameTv.setOnClickListener(v -> {
                holder.recordNameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_up,0);
                showPop(qrFile, holder.recordNameTv);
            });
            holder.deleteView.setOnClickListener(v -> {
                CommonDialogHelper commonDialogHelper = new CommonDialogHelper();
                commonDialogHelper.setTitle(getString(R.string.qr_delete_title));
                commonDialogHelper.setDesc(getString(R.string.qr_delete_desc));
                commonDialogHelper.setOkText(getString(R.string.delete));
                commonDialogHelper.setCancelText(getString(R.string.not_delete));
                commonDialogHelper.setConfirmBtBg(getDrawable(R.drawable.install_app_bt_bg));
                commonDialogHelper.setClickAction(new CommonDialogHelper.ActionListener() {
                    @Override
                    public void clickOk() {
                        // The bound position goes stale after earlier removals
                        int currentPosition = holder.getAdapterPosition();
                        // NO_POSITION means the row has already left the adapter, so there is
                        // nothing left to remove.
                        if (currentPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The item is removed from the list before notifyItemRemoved, so
                        // getItemCount already matches when the RecyclerView updates.
                        File deleteFile =qrFiles.remove(currentPosition).file;
                        notifyItemRemoved(currentPosition);

                        // deleteFile is the 500 entry, and only its name is reused to reach all
                        // three size folders.
                        new File(getExternalFilesDir(null),"QR/300/"+deleteFile.getName()).delete();
                        new File(getExternalFilesDir(null),"QR/500/"+deleteFile.getName()).delete();
                        new File(getExternalFilesDir(null),"QR/1000/"+deleteFile.getName()).delete();
                    }

                    @Override
                    public void clickCancel() {
                        
                    }
                });
                commonDialogHelper.showDialog(QrHistoryActivity.this);

            });
            holder.downloadView.setOnClickListener(v -> {
                File bitmapFile = qrFile.file;
                // The millisecond prefix gives each export a new name, such as "<millis>code.png",
                // so repeated downloads never reuse one file name.
                String name = System.currentTimeMillis() + "code.png";
                String newFilePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/" + name;
                // Decodes the 500 file, so the export ignores the size chosen in the label.
                Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
                FileUtils.saveBitmap(getContext(), bitmap, newFilePath, name);
            });
            holder.shareView.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);

                String size=qrFile.size;
                File sendFile=null;
                // Only a "300" or "1000" prefix switches folders. A "500" label, or any other
                // label, sends the 500 file itself.
                if(size.startsWith("300")){
                    sendFile=new File(getExternalFilesDir(null),"QR/300/"+qrFile.file.getName());
                }else if(size.startsWith("1000")){
                    sendFile=new File(getExternalFilesDir(null),"QR/1000/"+qrFile.file.getName());
                }else{
                    sendFile=qrFile.file;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(QrHistoryActivity.this, "com.lanlevio.tools.fileProvider", sendFile));
                    intent.setType("image/*");
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sendFile));
                    intent.setType("image/*");
                }
                // The chooser is titled with the app's name.
                startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the live list, so removals that were notified keep the positions
            // in step.
            return qrFiles.size();
        }
    }
}
