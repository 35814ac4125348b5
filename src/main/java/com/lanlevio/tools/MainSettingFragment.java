/*
 * Settings tab that builds its rows in code inside setting_container, with each group under a
 * title row. Each row is tied to its title string id, and clickItem receives that id and branches
 * on it. Taps open web pages, the system permission screen, or a feedback page through an
 * ACTION_VIEW intent. onChange stores switch values in AllSp, and the support button opens
 * SupportsActivity.
 */
package com.lanlevio.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.LinearLayout;

import com.lanlevio.tools.setting.SupportsActivity;
import com.lanlevio.tools.setting.SystemPermissionActivity;
import com.lanlevio.tools.setting.WebViewActivity;
import com.lanlevio.tools.utils.AllSp;
import com.lanlevio.tools.utils.WebUtils;
import com.lanlevio.tools.widget.SettingItemView;

/**
 * Each setting row gets this fragment as its listener, so callbacks carry that row's title id.
 */
public class MainSettingFragment extends BaseFragment implements SettingItemView.ItemCLickListener {
    LinearLayout settingContainer;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting_layout;
    }

    @Override
    public void initView() {
        super.initView();
        settingContainer = findViewById(R.id.setting_container);
        findViewById(R.id.friends_support).setOnClickListener(v -> {
            supportUs();
        });
        // Shown as the version if the package lookup fails.
        String versionName = "1.0";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The order of the addView calls is the order on screen; title rows get no listener.
        settingContainer.addView(SettingItemView.getTitleView(getContext(), R.string.feed_back));
        settingContainer.addView(SettingItemView.getSettingView(getContext(), R.drawable.fankui_icon, R.string.feed_back, "", this));
        settingContainer.addView(SettingItemView.getTitleView(getContext(), R.string.private_permssion));
        settingContainer.addView(SettingItemView.getSettingView(getContext(), R.drawable.system_quanxian_icon, R.string.permission_manager, "", this));
        settingContainer.addView(SettingItemView.getSettingView(getContext(), R.drawable.user_xieyi_icon, R.string.service_portrol, "", this));
        settingContainer.addView(SettingItemView.getSettingView(getContext(), R.drawable.yinsi_icon, R.string.private_protrol, "", this));
        settingContainer.addView(SettingItemView.getSettingView(getContext(), R.drawable.part_three_icon, R.string.part_three_info, "", this));
        settingContainer.addView(SettingItemView.getTitleView(getContext(), R.string.other));
        settingContainer.addView(SettingItemView.getSettingView(getContext(), R.drawable.version_icon, R.string.version_info, versionName, this));
    }

    @Override
    public void clickItem(int titleId) {
        // Ids with no case here, such as version_info, are ignored, so a new clickable row needs a
        // matching case.
        switch (titleId) {
            case R.string.part_three_info:
                WebUtils.openWeb(getActivity(), "https://docs.example/doc/third-party-info");
                break;
            case R.string.permission_manager:
                startActivity(new Intent(getContext(), SystemPermissionActivity.class));
                break;
            case R.string.feed_back:
                // An implicit VIEW intent opens whatever app handles the link; startActivity
                // throws ActivityNotFoundException if no app does.
                Intent intent = new Intent();
                intent.setData(Uri.parse("https://support.example/kf/feedback"));
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
                break;
            case R.string.private_protrol:
                WebUtils.openWeb(getActivity(), "https://docs.example/doc/privacy-policy");
                break;
            case R.string.person_info_list:
                WebViewActivity.startWeb(getActivity(), R.string.person_info_list, "https://www.baidu.com");
                break;
            case R.string.service_portrol:
                WebUtils.openWeb(getActivity(), "https://docs.example/doc/service-terms");
                break;
        }
    }

    @Override
    public void onChange(boolean value, int titleId) {
        // Saves the ad switch under the key "add" and the flow-recording switch under
        // "record_flow"; other ids are ignored.
        switch (titleId) {
            case R.string.ad:
                AllSp.saveBoolean("add", value);
                break;
            case R.string.record_flow:
                AllSp.saveBoolean("record_flow", value);

                break;

        }
    }

    private void supportUs() {
        startActivity(new Intent(getContext(), SupportsActivity.class));
    }

    /**
     * A NameNotFoundException means the package is missing or, on newer Android versions, not
     * visible to this app.
     */
    public boolean isPackageExisted(Context mContext, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
