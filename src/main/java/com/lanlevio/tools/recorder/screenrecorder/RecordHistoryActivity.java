/*
 * Lists the recorded videos newest first and lets the user delete them all. A scan of the
 * recorder's video folder runs on an io thread, and on the main thread the result is sorted by
 * creation time and given to ListAdapter. The same list object backs the adapter and the delete
 * action, so clearing it and notifying the adapter empties the screen. The subscription is kept
 * and disposed in onDestroy, so a late scan result is not delivered to a destroyed screen.
 */
package com.lanlevio.tools.recorder.screenrecorder;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lanlevio.tools.recorder.helper.MediaBean;
import com.android.screenrecorder.helper.ScreenFileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordHistoryActivity extends BaseActivity {
    RecyclerView recyclerView;
    ListAdapter adapter;
    List<MediaBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_history_layout);
        setTitle(R.string.record_history);
        showTitleRightTv(0);
        showBack();
        recyclerView = findViewById(R.id.recycle_view);
        initVideo();
    }

    private Disposable disposable;

    private void initVideo() {
        disposable = Observable.create(new ObservableOnSubscribe<List<MediaBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MediaBean>> emitter) throws Exception {
                // Emits the scanned list once; onComplete is never called, and the subscription
                // ends with the dispose in onDestroy.
                emitter.onNext(ScreenFileUtils.INSTANCE.getVideoFile(ScreenFileUtils.INSTANCE.getVIDEO_URL()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MediaBean>>() {
                    @Override
                    public void accept(List<MediaBean> files) throws Exception {
                        list = files;
                        Collections.sort(list, new Comparator<MediaBean>() {
                            @Override
                            public int compare(MediaBean a, MediaBean b) {
                                // Arguments are swapped for descending order: times 100 and 200
                                // give a positive result for a=100, so 200 comes first.
                                return Long.compare(b.getCreateTime(), a.getCreateTime());
                            }
                        });
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RecordHistoryActivity.this);
                        // The adapter holds this same list, which is why clearing it in clickOk is
                        // enough to empty the view.
                        adapter = new ListAdapter(list, RecordHistoryActivity.this);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                    }
                });
    }


    @Override
    public void clickRightTv(View v) {
        CommonDialogHelper commonDialogHelper = new CommonDialogHelper();
        commonDialogHelper.setTitle(getString(R.string.delete_record_dialog_title));
        commonDialogHelper.setDesc(getString(R.string.delete_record_dialog_desc));
        commonDialogHelper.setOkText(getString(R.string.comfirm));
        commonDialogHelper.setConfirmBtBg(getDrawable(R.drawable.install_app_bt_bg));
        commonDialogHelper.setClickAction(new CommonDialogHelper.ActionListener() {
            @Override
            public void clickOk() {
                // Nothing is listed until the scan has delivered its files.
                if (list == null) {
                    return;
                }
                for (MediaBean mediaBean : list){
                    File file = new File(mediaBean.getPath());
                    // The return value of delete is not checked, so the list is cleared whatever
                    // each delete returns.
                    file.delete();
                }
                list.clear();
                // The adapter is not null here because it is created in the same callback that
                // sets list.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void clickCancel() {

            }
        });
        commonDialogHelper.showDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the scan's result from reaching views after the screen is gone.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
