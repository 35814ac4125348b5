/*
 * Hosts ListAppFragment as this screen's content; gotoListApp opens it for a result under
 * REQUEST_SELECT_APP.
 */
package com.lanlevio.tools.copy.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.VCommends;
import com.lanlevio.tools.copy.abs.ui.VActivity;

public class ListAppActivity extends VActivity {
	/**
	 * REQUEST_SELECT_APP lands in CopyAppActivity.onActivityResult's branch that reads APP_INFO_LIST.
	 */
	public static void gotoListApp(Activity activity) {
		// Takes an Activity because startActivityForResult needs one, and the caller receives the
		// result.
		activity.startActivityForResult(new Intent(activity, ListAppActivity.class), VCommends.REQUEST_SELECT_APP);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liat_app_layout);
		getSupportFragmentManager().beginTransaction().add(R.id.container,ListAppFragment.newInstance())
				.commit();

	}
}
