package com.lanlevio.tools.copy.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lody.virtual.client.core.VirtualCore;

import org.greenrobot.eventbus.EventBus;

class UninstallListener implements CommonDialogHelper.ActionListener {
	final AppSettingActivity activity;

	UninstallListener(AppSettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Uninstalls the current app for its user, removes its stored name and icon, and posts it so
	 * CopyAppActivity.onEvent drops the tile. finish() comes last because onDestroy nulls
	 * currentApp.
	 */
	@Override
	public void clickOk() {
		VirtualCore.get().uninstallPackageAsUser(CopyAppActivity.currentApp.getPackageName(), CopyAppActivity.currentApp.getUserId());
		SharedPreferences prefs = activity.getSharedPreferences("copy_app", Context.MODE_PRIVATE);
		prefs.edit().remove(CopyAppActivity.currentApp.getPackageName() + "@" + CopyAppActivity.currentApp.getUserId() + "name").commit();
		prefs.edit().remove(CopyAppActivity.currentApp.getPackageName() + "@" + CopyAppActivity.currentApp.getUserId() + "path").commit();
		EventBus.getDefault().post(CopyAppActivity.currentApp);
		activity.finish();
	}

	@Override
	public void clickCancel() {

	}
}
