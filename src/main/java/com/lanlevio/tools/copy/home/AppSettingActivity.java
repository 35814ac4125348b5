/*
 * Shows the selected copied app's name and icon, taken from the copy_app preferences when a custom
 * one was saved and from the app itself otherwise, along with its installed version. Four actions
 * hang off the screen. Recovery and name or icon editing both open MakeAppActivity for a result,
 * cleaning wipes the app's virtual data after a confirm dialog, and delete hands its confirm
 * dialog to UninstallListener. Successful MakeAppActivity results are passed back to the caller
 * through setResult before the screen finishes.
 */
package com.lanlevio.tools.copy.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.VCommends;
import com.lanlevio.tools.copy.home.models.AppInfo;
import com.lanlevio.tools.copy.home.models.AppInfoLite;
import com.lanlevio.tools.copy.home.repo.AppRepository;
import com.lanlevio.tools.copy.home.repo.HomePresenterImpl;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lanlevio.tools.utils.UmengUtils;
import com.lanlevio.tools.widget.LeftIconStanderItemView;
import com.bumptech.glide.Glide;
import com.lody.virtual.client.core.VirtualCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for the app in CopyAppActivity.currentApp. Every step reads that static field;
 * when it is unset, onCreate finds the copy from the package and user extras. onDestroy clears it
 * once the screen finishes.
 */
public class AppSettingActivity extends BaseActivity {
	/**
	 * Kept as a field so the delete dialog can put the name currently shown, custom or not, into
	 * its message.
	 */
	TextView appNameTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A start through enterAppSetting carries only extras, so the app is rebuilt from them
		// here; a missing user extra means user 0.
		if (CopyAppActivity.currentApp == null) {
			CopyAppActivity.currentApp = HomePresenterImpl.appData(this, getIntent().getStringExtra("extra.PKG"),
					getIntent().getIntExtra("extra.UserId", 0));
		}
		setContentView(R.layout.activity_app_setting_layout);
		setTitle(R.string.copy_setting);
		ImageView appIcon = findViewById(R.id.img);
		 appNameTv = findViewById(R.id.app_name);
		// Keys are the package, "@", the user id, then "name" or "path", for example "pkg@0name".
		// CopyAppActivity.GridAdapter reads the same keys and UninstallListener removes them.
		SharedPreferences sp = getSharedPreferences("copy_app",Context.MODE_PRIVATE);
		String name = sp.getString(CopyAppActivity.currentApp.getPackageName()+"@"+CopyAppActivity.currentApp.getUserId()+"name","");
		String path = sp.getString(CopyAppActivity.currentApp.getPackageName()+"@"+CopyAppActivity.currentApp.getUserId()+"path","");
		if(!TextUtils.isEmpty(name)){
			appNameTv.setText(name);
		}else {
			appNameTv.setText(CopyAppActivity.currentApp.getName());
		}
		// A saved path whose file no longer exists falls back to the app's own icon instead of
		// loading a missing file.
		if (!TextUtils.isEmpty(path)&& new File(path).exists()){
			Glide.with(this).load(path).into(appIcon);
		}else {
          	appIcon.setImageDrawable(CopyAppActivity.currentApp.getIcon());
		}




		TextView versionTv = findViewById(R.id.app_version);
		PackageManager pm = getPackageManager();
		// The version comes from the host PackageManager by package name; if the package is not
		// installed on the device, the exception is swallowed and the view keeps its layout text.
		try {
			/* 获取PackageInfo对象 */
			PackageInfo pInfo = pm.getPackageInfo(CopyAppActivity.currentApp.getPackageName(), 0);
			/* 获取版本号 */
			String version = pInfo.versionName;
			/* 设置版本号到View上 */
			versionTv.setText("v"+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		LeftIconStanderItemView recoveryV = findViewById(R.id.app_recondition);
		LeftIconStanderItemView cleanV = findViewById(R.id.app_clean);
		LeftIconStanderItemView infoV = findViewById(R.id.app_info);
		recoveryV.setInfo(R.drawable.recondition_icon,R.string.recondition_text,R.string.recondition_text_desc,new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UmengUtils.track("click_open_more_recover");
				Intent i = new Intent(AppSettingActivity.this,MakeAppActivity.class);
				// ACTION_RECONDITION_APP with request 11 opens recovery; ACTION_CHANGE_NAME with
				// request 12 opens name and icon editing. onActivityResult branches on these request codes.
				i.putExtra(MakeAppActivity.ACTION, MakeAppActivity.ACTION_RECONDITION_APP);
				startActivityForResult(i,11);
			}
		});

		cleanV.setInfo(R.drawable.clean_icon, R.string.clean_text, R.string.clean_text_desc, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CommonDialogHelper()
						.setTitle(getString(R.string.dialog_tip))
						.setDesc(getString(R.string.clean_dialog_desc))
						.setClickAction(new CommonDialogHelper.ActionListener() {
							@Override
							public void clickOk() {
								// Runs only when the user confirms; cancel leaves the data
								// untouched.
								cleanAppData();
							}

							@Override
							public void clickCancel() {

							}
						}).showDialog(AppSettingActivity.this);

			}
		});
		infoV.setInfo(R.drawable.app_info_icon, R.string.app_info_text, R.string.app_info_text_desc, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengUtils.track("click_open_more_name_icon");

				Intent i = new Intent(AppSettingActivity.this,MakeAppActivity.class);
				i.putExtra(MakeAppActivity.ACTION, MakeAppActivity.ACTION_CHANGE_NAME);
				startActivityForResult(i,12);

			}
		});
		findViewById(R.id.delete).setOnClickListener(view-> {
			new CommonDialogHelper()
					.setTitle(getString(R.string.uninstall_app))
					.setDesc(getString(R.string.uninstall_app_desc,appNameTv.getText()))
					.setClickAction(new UninstallListener(this))
					.showDialog(AppSettingActivity.this);
		});
	}

	/**
	 * Opens the screen with plain startActivity, so no result reaches the caller, and currentApp
	 * is left for onCreate to fill from the extras.
	 */
	public static void enterAppSetting(Context context,String pkg,int userId) {
		UmengUtils.track("click_open_more_setting");
		Intent intent = new Intent(context,AppSettingActivity.class);
		intent.putExtra("extra.PKG",pkg);
		intent.putExtra("extra.UserId",userId);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results leave this screen open with nothing changed.
		if(resultCode == RESULT_OK) {
			if (requestCode == 12) {
				// The name or icon was edited; returning RESULT_OK with no data makes
				// CopyAppActivity's request 5 branch rebuild its tiles.
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == 11) {//恢复
				try {
					List<PackageInfo> appList = new ArrayList<>();
					// Rebuilds the app's AppInfo from the host package, including permissions, and
					// wraps it as a single AppInfoLite. CopyAppActivity then passes it to addApp
					// like a newly picked app. If the host lacks the package, the exception is
					// caught and no result is set.
					appList.add(getPackageManager().getPackageInfo(CopyAppActivity.currentApp.getPackageName(), PackageManager.GET_PERMISSIONS));
					List<AppInfo> apps = AppRepository.convertPackageInfoToAppData(this, appList, true, true);
					ArrayList<AppInfoLite> dataList = new ArrayList<>(1);
					dataList.add(new AppInfoLite(apps.get(0)));
					Intent i = new Intent();
					i.putParcelableArrayListExtra(VCommends.EXTRA_APP_INFO_LIST, dataList);
					setResult(RESULT_OK, i);
					finish();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void cleanAppData() {
		// Only this package for this user is cleared; the boolean result picks the success or
		// failure toast.
		boolean success = VirtualCore.get().cleanPackageData(CopyAppActivity.currentApp.getPackageName(),
				CopyAppActivity.currentApp.getUserId());
		Toast.makeText(this, success?R.string.clean_success:R.string.clean_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared when the screen finishes, so anything that reads currentApp must do so before
		// finish() completes; a screen recreated for a configuration change keeps it.
		if (isFinishing()) {
			CopyAppActivity.currentApp = null;
		}
	}
}
