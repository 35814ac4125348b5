/*
 * Lists the scrolls the user has saved, read as a JSON array from the "my_new_year" shared
 * preferences entry, and offers a clean action in the title bar. Loading runs before the adapter
 * is built, so the adapter starts with every saved record. Confirming the clean dialog deletes
 * each record's result file, then empties the list and the preferences file.
 */
package com.lanlevio.tools.newYear;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lanlevio.tools.newYear.adapter.MyNewYearAdapter;
import com.lanlevio.tools.newYear.model.SaveNewYearModel;
import com.lanlevio.tools.transfer.core.utils.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MyNewYearScrollsActivity extends BaseActivity {

    /**
     * Created at declaration, so the list exists even when nothing has been saved.
     */
    List<SaveNewYearModel> list = new ArrayList<>();
    MyNewYearAdapter myNewYearAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_new_year_scroll_layout);
        setTitle(R.string.my_new_year_scrolls);
        showTitleRightTv(R.string.clean);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Must run before the adapter is created, because it fills the list the adapter receives.
        loadSource();
        myNewYearAdapter = new MyNewYearAdapter(this, list);
        recyclerView.setAdapter(myNewYearAdapter);
    }

    @Override
    public void clickRightTv(View v) {
        CommonDialogHelper helper = new CommonDialogHelper();
        helper.setTitle(getString(R.string.clear_new_year_title));
        helper.setDesc(getString(R.string.clear_new_year_content));
        helper.setOkText(getString(R.string.clean));
        helper.setCancelText(getString(R.string.not_delete));
        helper.setConfirmBtBg(getDrawable(R.drawable.install_app_bt_bg));
        helper.setClickAction(new CommonDialogHelper.ActionListener() {
            @Override
            public void clickOk() {
                // Files are removed while the records still exist, since the paths come from the
                // records. A path whose file is already gone is skipped.
                list.forEach(new Consumer<SaveNewYearModel>() {
                    @Override
                    public void accept(SaveNewYearModel saveNewYearModel) {
                        File file = new File(saveNewYearModel.getResultFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                });
                list.clear();
                myNewYearAdapter.notifyDataSetChanged();
                // clear() drops every key in the "my_new_year" preferences file, not only the list
                // key. commit() writes synchronously.
                getSharedPreferences("my_new_year", MODE_PRIVATE).edit().clear().commit();
            }

            @Override
            public void clickCancel() {

            }
        });
        helper.showDialog(this);
    }

    private void loadSource() {
        SharedPreferences sp = getSharedPreferences("my_new_year", Context.MODE_PRIVATE);
        // When no value is stored, the default empty string fails the isNullOrBlank check and the
        // list stays empty.
        String listJson = sp.getString("my_new_year", "");
        if (TextUtils.isNullOrBlank(listJson)) {
            return;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // SaveNewYearModel objects rather than generic maps.
        Type type = new TypeToken<ArrayList<SaveNewYearModel>>() {
        }.getType();
        List<SaveNewYearModel> saved = gson.fromJson(listJson, type);
        list.addAll(saved);
    }
}
