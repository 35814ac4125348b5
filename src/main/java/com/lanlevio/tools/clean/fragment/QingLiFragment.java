/*
 * Scans for cleanable data, shows the totals, and on request frees app caches and deletes chosen
 * APK files. onCreateView makes a UI-thread Handler and starts getCaChe, a background thread that
 * reads each installed package's cache size through StorageStatsManager, then finds APK files,
 * posting progress and finally a header and the APK list. totalSize is shared by the scan thread,
 * the handler and the delete paths, and showSizes displays it. A tap on the clean text asks the
 * system, through reflection, to free storage, and deletes the ticked APKs. After the system frees
 * storage, its observer steps totalSize down package by package.
 */
package com.lanlevio.tools.clean.fragment;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanlevio.tools.R;
import com.lanlevio.tools.clean.model.CacheInfo;
import com.lanlevio.tools.transfer.core.entity.FileInfo;
import com.lanlevio.tools.transfer.core.utils.ApkInfos;
import com.lanlevio.tools.transfer.core.utils.FileUtils;
import com.lanlevio.tools.utils.DensityUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class QingLiFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "JiaSuFragment";
    /**
     * One entry per installed package, filled by the scan thread and emptied by the observer's
     * thread after the system frees storage.
     */
    private List<CacheInfo> mCacheInfos;
    ListInfoAdapter mInfoAdapter;
    private Handler handler;
    /**
     * Static, and set by the scan thread when it lists packages; deleteAllCache uses it as the
     * target of the reflected call.
     */
    private static PackageManager mPm;
    /**
     * The header currently attached to the list; initHeader removes it and attaches a new one each
     * time.
     */
    private LinearLayout header;
    TextView selectedSizeTv, totalSizeTv;
    TextView cleanTv;
    private ListView mListView;
    TextView mScanningTv;

    /**
     * APK files found on storage, shown as the rows after the title row.
     */
    private List<ApkInfos> apkInfos = new ArrayList<>();
    /**
     * Names of installed packages, used to tell an APK whose package is installed (shown with its
     * version) from one that is not.
     */
    Set<String> packages = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qingli, null);
        // Created on the UI thread here, so every handler.post from the scan thread runs on the UI
        // thread. It takes the cleaning's messages: a freed cache comes off the totals, and once
        // all are freed the header shows none.
        handler = new Handler(msg -> {
            // Messages can arrive after the fragment is detached, when its views and resources can
            // no longer be used.
            if (!isAdded()) {
                return true;
            }
            if (msg.what == CACHE_INFOS) {
                totalSize -= ((CacheInfo) msg.obj).getCacheSize();
            } else if (msg.what == CACHE_OVER) {
                initHeader(new CacheInfo(), new CacheInfo());
            }
            showSizes();
            return true;
        });
        // Posts from the scan thread reach the views only through handler, so they run after this
        // method has returned on the UI thread.
        getCaChe();
        mCacheInfos = new ArrayList<>();
        mInfoAdapter = new ListInfoAdapter();
        mScanningTv = view.findViewById(R.id.scaning_file_tv);
        mListView = view.findViewById(R.id.list);
        selectedSizeTv = view.findViewById(R.id.selected_size_tv);
        totalSizeTv = view.findViewById(R.id.total_size_tv);
        cleanTv = view.findViewById(R.id.clean_tv);
        cleanTv.setOnClickListener(this);
        mListView.setAdapter(mInfoAdapter);
        getActivity().setProgressBarIndeterminateVisibility(true);
        // Without usage access, stats for other packages cannot be read, so the user is sent to
        // the usage access settings screen.
        if (!hasUsageStatsPermission(getActivity())) {
            requestAppUsagePermission(getActivity());
        }
        return view;
    }

    /**
     * Bytes the clean text offers to free: scanned cache sizes plus APK sizes, lowered as caches
     * are freed and APKs deleted. The scan thread writes it; the UI thread reads and changes it.
     */
    long totalSize;

    /**
     * Rebuilds the list header showing the sum of both cache figures; removing the old header
     * first keeps a single header in the list. It is called again after caches are freed, with new
     * CacheInfo objects.
     */
    final void initHeader(CacheInfo appCache, CacheInfo weChatCache) {
        mListView.removeHeaderView(header);
        header = new LinearLayout(getActivity());
        // A list's header needs the list's own layout params, which its layout pass casts to.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        header.setOrientation(LinearLayout.VERTICAL);
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.cache_view_header_item_layout, null);
        TextView titleTv = itemView.findViewById(R.id.title_tv);
        CheckBox checkBox = itemView.findViewById(R.id.check_view);
        // Clears every compound drawable from this title; unlike the APK title row, it has no fold
        // arrow.
        titleTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        checkBox.setText(Formatter.formatFileSize(getActivity(), appCache.getCacheSize() + weChatCache.getCacheSize()));
        header.addView(itemView);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
        });
        //着色
        View splitLine = new LinearLayout(getActivity());
        // A 12 dp coloured spacer separates the cache header from the APK rows.
        splitLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(12)));
        splitLine.setBackgroundColor(0xFFF7F8FA);
        header.addView(splitLine);

        mListView.addHeaderView(header);
    }

    private void getCaChe() {
        // Reset on the UI thread before the thread starts, so a new scan counts from zero.
        totalSize = 0;
        // The scan goes on if the screen is left, so it keeps the activity it started with, and
        // what it posts does nothing once the fragment is gone.
        final Context context = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long appSize = 0;
                long weChatSize = 0;
                // Packages are read one at a time: getAppSize fills in the cache size, which then
                // goes into either weChatSize or appSize, and always into totalSize.
                for (PackageInfo packageInfo : (mPm = context.getPackageManager()).getInstalledPackages(0)) {
                    packages.add(packageInfo.packageName);
                    CacheInfo cacheInfo = new CacheInfo();
                    cacheInfo.setAppName(packageInfo.applicationInfo.name);
                    cacheInfo.setIcon(packageInfo.applicationInfo.loadIcon(mPm));
                    cacheInfo.setPackgeName(packageInfo.packageName);
                    mCacheInfos.add(cacheInfo);
                    getAppSize(context, cacheInfo);
                    // This one package name is counted on its own; every other package adds into
                    // appSize.
                    if ("com.tencent.mm".equals(packageInfo.packageName)) {
                        weChatSize = cacheInfo.getCacheSize();
                    } else {
                        appSize += cacheInfo.getCacheSize();
                    }
                    totalSize += cacheInfo.getCacheSize();
                    // Posted once per package, so the scanning text names the package just counted
                    // and the totals grow as the scan runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            mScanningTv.setVisibility(View.VISIBLE);
                            mScanningTv.setText(getResources().getString(R.string.scanning_file, packageInfo.packageName));
                            showSizes();
                        }
                    });
                }
                // APK file sizes are added only to totalSize, not to the header figures. Example:
                // 40 MB app cache, 10 MB for the separate package and 5 MB of APKs gives 55 MB in
                // the clean text and 50 MB in the header.
                // The list's own APKs change on the UI thread only, with the list told at once.
                List<ApkInfos> foundApks = new ArrayList<>();
                // Second pass over APK files on storage; each file's APK info is read and tagged
                // with the file's path and byte size.
                List<FileInfo> apkFileInfos = FileUtils.getSpecificTypeFiles(context, 0, new String[]{".apk"});
                for (FileInfo fileInfo : apkFileInfos) {
                    ApkInfos apkInfo = FileUtils.getApkInfo(context, fileInfo.getFilePath());
                    apkInfo.path = fileInfo.getFilePath();
                    apkInfo.size = fileInfo.getFileSize();
                    foundApks.add(apkInfo);
                    totalSize += apkInfo.size;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            mScanningTv.setText(getResources().getString(R.string.scanning_file, apkInfo.path));
                            // Only the clean text is updated for APKs, not the two size views.
                            String size = Formatter.formatFileSize(getActivity(), totalSize);
                            cleanTv.setText(getResources().getString(R.string.clean_size, size));
                        }
                    });

                }
                // Copied into final locals so the posted Runnable can read the sums.
                final long tempAllSize = appSize;
                final long tempWeChatSize = weChatSize;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        apkInfos.addAll(foundApks);
                        CacheInfo appCache = new CacheInfo();
                        appCache.setCacheSize(tempAllSize);
                        appCache.setChecked(true);
                        CacheInfo weChatCache = new CacheInfo();
                        weChatCache.setCacheSize(tempWeChatSize);
                        weChatCache.setChecked(true);
                        initHeader(appCache, weChatCache);
                        mInfoAdapter.notifyDataSetChanged();
                        // INVISIBLE rather than GONE keeps the scanning text's space in the layout
                        // after the scan.
                        mScanningTv.setVisibility(View.INVISIBLE);
                    }
                });
            }
        })

                .start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mInfoAdapter != null) {
            mInfoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Message codes. The handler subtracts a freed cache for CACHE_INFOS and rebuilds the header
     * for CACHE_OVER. For any code it refreshes the size texts.
     */
    protected static final int INFOS = 1;

    protected static final int LIST_INFOS = 2;
    protected static final int CACHE_INFOS = 3;
    protected static final int CACHE_OVER = 4;

    /**
     * Also true when the list is empty, since the loop then finds nothing unselected.
     */
    private boolean isAllApkSelected() {
        for (ApkInfos apk : apkInfos) {
            if (!apk.isSelected) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives every APK the same selection; the title row's CheckBox uses it for select all and
     * clear all.
     */
    private void cancelOrSelectedApks(boolean isSelected) {
        for (ApkInfos apk : apkInfos) {
            apk.isSelected = isSelected;
        }
    }

    /**
     * Adapter over apkInfos: position 0 is a title row with a select-all box and a fold toggle,
     * and position n shows apkInfos.get(n - 1). The cache header is added through addHeaderView,
     * so these positions do not count it.
     */
    class ListInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // one title row followed by one row per APK file
            return apkInfos.size() == 0 ? 0 : apkInfos.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Two row kinds, so ListView recycles a title row only as a title row and an APK row
            // only as an APK row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            // Null for the title row, which has no APK behind it.
            return position == 0 ? null : apkInfos.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.cache_view_header_item_layout, parent, false);
                }
                final TextView titleTv = convertView.findViewById(R.id.title_tv);
                CheckBox checkBox = convertView.findViewById(R.id.check_view);
                titleTv.setText(R.string.unused_apk);
                // A recycled row still holds its last listener: only a tap changes a choice.
                checkBox.setOnCheckedChangeListener(null);
                // The box shows ticked only when every APK is ticked; toggling it sets or clears
                // all of them and redraws, which updates each row's box.
                checkBox.setChecked(isAllApkSelected());
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    cancelOrSelectedApks(isChecked);
                    notifyDataSetChanged();
                });
                // Each tap flips hasHideApk and redraws. The arrow is chosen from the value before
                // the flip: up when the APK rows become visible, down when they become hidden.
                titleTv.setOnClickListener(view -> {
                    if (hasHideApk) {
                        titleTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                    } else {
                        titleTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                    }
                    hasHideApk = !hasHideApk;
                    notifyDataSetChanged();
                });
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.cache_view_item_layout, null);
                    holder.appName = convertView.findViewById(R.id.name_tv);
                    holder.status = convertView.findViewById(R.id.check_view);
                    holder.desc = convertView.findViewById(R.id.desc_tv);
                    holder.icon = convertView.findViewById(R.id.icon_iv);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Folding makes each APK row GONE; the rows stay in the adapter's count.
                convertView.setVisibility(hasHideApk ? View.GONE : View.VISIBLE);
                holder.icon.setImageDrawable(apkInfos.get(position - 1).icon);
                holder.appName.setText(apkInfos.get(position - 1).name);
                holder.status.setOnCheckedChangeListener(null);
                holder.status.setChecked(apkInfos.get(position - 1).isSelected);
                // An APK whose package is installed shows its version; otherwise the row reads as
                // not installed.
                if (packages.contains(apkInfos.get(position - 1).packageName)) {
                    holder.desc.setText(apkInfos.get(position - 1).version);
                } else {
                    holder.desc.setText(R.string.un_install);
                }
                // Ticking one APK updates that entry and redraws, so the title row's box
                // recomputes whether all are ticked.
                holder.status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        apkInfos.get(position - 1).isSelected = isChecked;
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * True while the APK rows are folded away; it starts false, so rows are shown.
     */
    boolean hasHideApk;

    private static class ViewHolder {
        TextView appName;
        TextView desc;
        ImageView icon;
        CheckBox status;
    }

    @Override
    public void onClick(View v) {
        // The cache request returns at once, and its result comes later through
        // MyPackageDataObserver. The APK deletion finishes before onClick returns.
        if (v.getId() == R.id.clean_tv) {
            deleteAllCache();
            deleteSelectedApks();
        }
    }

    /**
     * Deletes the ticked APK files and takes them off the list and the totals.
     */
    private void deleteSelectedApks() {
        for (Iterator<ApkInfos> iterator = apkInfos.iterator(); iterator.hasNext(); ) {
            ApkInfos apk = iterator.next();
            // An APK counts as removed only if the file delete succeeds; a failed delete leaves it
            // in the list and in totalSize.
            if (apk.isSelected && new File(apk.path).delete()) {
                totalSize -= apk.size;
                // Removing through the iterator avoids a ConcurrentModificationException from
                // changing the list mid-loop.
                iterator.remove();
            }
        }
        mInfoAdapter.notifyDataSetChanged();
        showSizes();
    }

    /**
     * Shows totalSize, formatted by Formatter, in both size views and the clean text, so the
     * selected and total figures always match.
     */
    private void showSizes() {
        String size = Formatter.formatFileSize(getActivity(), totalSize);
        totalSizeTv.setText(size);
        selectedSizeTv.setText(size);
        cleanTv.setText(getResources().getString(R.string.clean_size, size));
    }

    /**
     * 删除全部缓存.
     */
    private void deleteAllCache() {
        // freeStorageAndNotify is not in the public SDK, so it is found through reflection: the
        // form that takes the size and the observer, since getMethods lists the overloads in no
        // set order. Any failure is printed, and nothing is freed.
        Method[] methods = PackageManager.class.getMethods();
        // The free-space target is the data partition's total size minus one byte, more than can
        // ever be free, so the system clears as much cache as it can.
        long wantedSize = getEnvironmentSize() - 1; // 总空间-1
        for (Method method : methods) {
            if ("freeStorageAndNotify".equals(method.getName()) && method.getParameterCount() == 2) {
                try {
                    method.invoke(mPm, wantedSize, new MyPackageDataObserver());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns after the first matching method, whether the call worked or not.
                return;
            }
        }
    }

    /**
     * 获取Environment大小.
     * getDataDirectory()
     *
     * @return 字节
     */
    private long getEnvironmentSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Block count times block size, e.g. 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
        // blockSize is held as a long so the product is computed in long and does not overflow
        // int.
        return stat.getBlockCount() * blockSize;
    }

    /**
     * Gets the system's callback once the storage request finishes, then reports every scanned
     * cache as freed, one message at a time, from a new thread.
     */
    private class MyPackageDataObserver extends IPackageDataObserver.Stub {

        @Override
        public void onRemoveCompleted(final String packageName, final boolean succeeded) throws RemoteException {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The system frees every cache at once.
                    List<CacheInfo> willRemoves = new ArrayList<>();
                    // Copied first, so removing from mCacheInfos does not disturb the loop.
                    for (CacheInfo info : mCacheInfos) {
                        willRemoves.add(info);
                    }

                    // One CACHE_INFOS message per package, 360 ms apart, so the totals shrink step
                    // by step on screen; 50 packages take 18 seconds. CACHE_OVER follows the last
                    // one.
                    for (CacheInfo willRemove : willRemoves) {
                        mCacheInfos.remove(willRemove);
                        Message msg = Message.obtain();
                        msg.what = CACHE_INFOS;
                        msg.obj = willRemove;
                        handler.sendMessage(msg);
                        SystemClock.sleep(360);
                    }
                    Message msg = Message.obtain();
                    msg.what = CACHE_OVER;
                    handler.sendMessage(msg);
                }
            }).start();

        }

    }

    /**
     * Reads the package's size on the default volume for the current user. StorageStatsManager
     * needs API 26. A missing package, an I/O error or missing usage access leaves the CacheInfo
     * unchanged.
     */
    public static void getAppSize(Context context, CacheInfo appCache) {
        StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        UserHandle user = android.os.Process.myUserHandle();
        try {
            StorageStats storageStat = stats.queryStatsForPackage(StorageManager.UUID_DEFAULT, appCache.getPackgeName(), user);
            // Only the cache part of the package's storage is kept.
            appCache.setCacheSize(storageStat.getCacheBytes());
        } catch (PackageManager.NameNotFoundException | IOException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Usage access counts as granted when stats for the last two minutes (120,000 ms) come back
     * non-empty. Before API 22 no UsageStatsManager is fetched here, so the answer is false.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        UsageStatsManager usageStatsManager = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        if (usageStatsManager == null) {
            return false;
        }

        long time = System.currentTimeMillis();
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                time - 2 * 60 * 1000, time);
        return usageStatsList != null && usageStatsList.size() > 0;
    }

    public static void requestAppUsagePermission(Context context) {
        // Opens the system's usage access settings; FLAG_ACTIVITY_NEW_TASK lets a non-activity
        // Context start it, and a device with no such screen only logs the failure.
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("AppLog", "Start usage access settings activity fail!", e);
        }
    }
}
