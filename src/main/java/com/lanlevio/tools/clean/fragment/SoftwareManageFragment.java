/*
 * Loads the installed packages on a background task each time the fragment resumes, keeps only the
 * non-system ones, and shows them in a list that a search box filters. allApp holds every loaded
 * user app, while userAppInfos is the list the adapter shows and is rebuilt in place on each
 * search. Listeners return early until the first load finishes. The selected apps are counted for
 * the button label, and pressing the button opens one uninstall screen per selected app.
 */
package com.lanlevio.tools.clean.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanlevio.tools.BaseFragment;
import com.lanlevio.tools.R;
import com.lanlevio.tools.clean.adapter.SoftwareAdapter;
import com.lanlevio.tools.clean.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class SoftwareManageFragment extends BaseFragment implements SoftwareAdapter.CheckChangeListener {

    ListView listview;
    EditText inputEt;
    View closeIv;
    TextView oneKeyUninstallTv;
    SoftwareAdapter softwareAdapter;
    Context mContext;
    /**
     * Replaced by each onResume and cancelled by the next onPause, so only the latest load can
     * still be running.
     */
    AsyncTask<Void, Integer, List<AppInfo>> task;
    /**
     * Shared by reference with the adapter, so filtering must clear and refill this same list
     * rather than assign a new one.
     */
    List<AppInfo> userAppInfos = null;
    List<AppInfo> allApp = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_software, container, false);
        listview = view.findViewById(R.id.listview);
        inputEt = view.findViewById(R.id.search_et);
        closeIv = view.findViewById(R.id.close_iv);
        oneKeyUninstallTv = view.findViewById(R.id.uninstall_one_key);
        // Shows a count of 0 until the list loads and change() recounts.
        oneKeyUninstallTv.setText(getResources().getString(R.string.uninstall_one_key,"0"));
        oneKeyUninstallTv.setOnClickListener(v -> {
            // app list not loaded yet
            if (allApp == null) {
                return;
            }
            // Walks allApp, not the filtered list, so selected apps hidden by the search are
            // uninstalled too; three selected apps start three uninstall screens.
            for(AppInfo appInfo:allApp){
                if(appInfo.isSelected()){
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Replaces the VIEW action set just above, so the intent is sent as DELETE.
                    intent.setAction("android.intent.action.DELETE");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse("package:" + appInfo.getPackname()));//卸载
                    mContext.startActivity(intent);
                }
            }
        });
        // Set after the click listener is built, but it is only read in that listener and in
        // fillData, which both run later.
        mContext = getActivity();
        closeIv.setOnClickListener(v -> {
            inputEt.setText("");
        });
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // app list not loaded yet
                if (softwareAdapter == null) {
                    return;
                }
                // Cleared and refilled in place because the adapter keeps this list object.
                userAppInfos.clear();
                // An empty or spaces-only query restores every user app and hides the clear
                // button.
                if (TextUtils.isEmpty(charSequence.toString().trim())) {
                    closeIv.setVisibility(View.GONE);
                    userAppInfos.addAll(allApp);
                    softwareAdapter.notifyDataSetChanged();
                    return;
                }
                closeIv.setVisibility(View.VISIBLE);
                // Prefix matches are listed before substring matches, and apps matching neither
                // are left out; for "ca", "Camera" goes to first and "Arcade" to second, both
                // case-insensitively. Only the emptiness test trims the query, so spaces are kept
                // when matching.
                List<AppInfo> first = new ArrayList<>();
                List<AppInfo> second = new ArrayList<>();
                for (AppInfo app : allApp) {
                    if (app.getAppName().startsWith(charSequence.toString()) || app.getAppName().toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                        first.add(app);
                    } else if (app.getAppName().contains(charSequence.toString()) || app.getAppName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        second.add(app);
                    }
                }
                userAppInfos.addAll(first);
                userAppInfos.addAll(second);
                softwareAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        fillData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The interrupt flag stops a scan still in progress, and a cancelled AsyncTask does not
        // call onPostExecute.
        task.cancel(true);
    }

    private void fillData() {
        task = new AsyncTask<Void, Integer, List<AppInfo>>() {


            // Starts at 0 for each new task, because fillData builds a fresh instance on every
            // resume.
            private int mAppCount = 0;

            @Override
            protected List<AppInfo> doInBackground(Void... params) {
                PackageManager pm = mContext.getPackageManager();
                // 获得系统已安装的所有的应用程序的信息。
                List<PackageInfo> infoList = pm.getInstalledPackages(0);
                // Progress is sent as (done, total), for example (3, 40), but onProgressUpdate
                // ignores it.
                publishProgress(0, infoList.size());
                List<AppInfo> list = new ArrayList<AppInfo>();
                for (PackageInfo packageInfo : infoList) {
                    publishProgress(++mAppCount, infoList.size());

                    AppInfo appInfo = new AppInfo();

                    appInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(pm));
                    int flags = packageInfo.applicationInfo.flags;
                    appInfo.setUid(packageInfo.applicationInfo.uid);
                    // FLAG_SYSTEM marks preinstalled system apps, which onPostExecute later drops.
                    if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        // 系统应用
                        appInfo.setUserApp(false);
                    } else {
                        appInfo.setUserApp(true);
                    }

                    //判断app是装在sd卡还是rom?
                    if ((ApplicationInfo.FLAG_EXTERNAL_STORAGE & flags) != 0) {
                        appInfo.setInRom(false);
                    } else {
                        appInfo.setInRom(true);
                    }

                    appInfo.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());
                    appInfo.setPackname(packageInfo.packageName);
                    appInfo.setVersion(packageInfo.versionName);
                    appInfo.setInstallTime(packageInfo.firstInstallTime);
                    list.add(appInfo);

                }
                return list;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(List<AppInfo> appInfos) {
                super.onPostExecute(appInfos);
                try {
                    // New lists, a new adapter and new AppInfo objects on each load mean earlier
                    // selections are not carried over.
                    userAppInfos = new ArrayList<>();
                    allApp = new ArrayList<>();
                    for (AppInfo a : appInfos) {
                        if (a.isUserApp()) {
                            userAppInfos.add(a);
                            allApp.add(a);
                        }
                    }
                    softwareAdapter = new SoftwareAdapter(mContext, userAppInfos);
                    softwareAdapter.checkChangeListener = SoftwareManageFragment.this;
                    listview.setAdapter(softwareAdapter);
                    // A query still in the box filters the new list as it did the old one.
                    inputEt.setText(inputEt.getText());
                    // Resets the button label to the count in the fresh list, which is 0.
                    change();
                } catch (Exception e) {
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

            }
        };
        //启动异步任务
        task.execute();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void change() {
        // Called by the adapter through checkChangeListener when a selection changes. It counts
        // over allApp, so with two apps selected and one filtered out the label still shows 2.
        int count = 0;
        for (AppInfo appInfo : allApp) {
            if (appInfo.isSelected()) {
                count++;
            }
        }
        oneKeyUninstallTv.setText(getResources().getString(R.string.uninstall_one_key,String.valueOf(count)));
    }
}
