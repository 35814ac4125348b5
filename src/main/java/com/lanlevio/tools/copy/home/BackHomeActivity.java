/*
 * Returns the user to the copy list. It moves to the front the first running task whose base or
 * top activity is CopyAppActivity and tells VActivityManager that home was reached. If no task
 * matched, it starts CopyAppActivity in a new task, and it finishes itself in every case.
 */
package com.lanlevio.tools.copy.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lody.virtual.client.ipc.VActivityManager;

public class BackHomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName top = new ComponentName(this, CopyAppActivity.class);
		boolean moved = false;
		// The two branches act the same; the scan stops at the first task that matches either
		// check.
		for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(Integer.MAX_VALUE)) {
			if (task.baseActivity != null && task.baseActivity.equals(top)) {
				am.moveTaskToFront(task.id, 0);
				moved = true;
				break;
			} else if( task.topActivity != null && task.topActivity.equals(top)){
				am.moveTaskToFront(task.id, 0);
				moved = true;
				break;
			}
		}
		VActivityManager.get().onBackHome();
		if (!moved) {
			Intent intent  = new Intent(this, CopyAppActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		VActivityManager.get().onBackHome();
	}
}
