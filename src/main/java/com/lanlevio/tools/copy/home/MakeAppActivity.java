/*
 * Edits the name and icon of an app copy. The source is ListAppFragment.makeAppInfo when that is
 * set; otherwise it is CopyAppActivity.currentApp, with a saved name and icon path from the
 * "copy_app" preferences. Choosing an icon runs a permission request, then a photo picker, then
 * the system crop into a file, then display. Confirming optionally uninstalls the current copy,
 * picks a user id, stores the name and any icon path under "package@user" keys, sets RESULT_OK and
 * finishes. The ACTION extra selects make, recondition or rename.
 */
package com.lanlevio.tools.copy.home;

import static com.lanlevio.tools.copy.home.CopyAppActivity.currentApp;
import static com.lanlevio.tools.copy.home.ListAppFragment.makeAppInfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.utils.FileUtils;
import com.lanlevio.tools.utils.UmengUtils;
import com.bumptech.glide.Glide;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MakeAppActivity extends BaseActivity {

	/**
	 * Intent extra key whose values are 0, 1 or 3; a missing extra means ACTION_MAKE_APP.
	 */
	public static final String ACTION = "action_type";
	public static final int ACTION_MAKE_APP = 0;
	public static final int ACTION_RECONDITION_APP = 1;
	public static final int ACTION_CHANGE_NAME = 3;

	public static final int REQUEST_CAMERA_CODE = 11;
	public static final int REQUEST_CLIP_CODE = 12;
	public String oldName;

	EditText nameEt;
	ImageView iconIv;

	/**
	 * Set just before the crop is launched; when non-null at confirm, its path is saved as the
	 * icon.
	 */
	File clipFile;

	int actionType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_app_layout);

		nameEt = findViewById(R.id.name_et);
		iconIv = findViewById(R.id.img);

		TextView installTv = findViewById(R.id.install);

		// Without makeAppInfo, currentApp must be set, as its package and user id are read
		// directly.
		if (makeAppInfo != null) {
			String name = makeAppInfo.name.toString();
			oldName = name;
			nameEt.setText(name);
			iconIv.setImageDrawable(makeAppInfo.icon);
		} else {
			SharedPreferences preferences = getSharedPreferences("copy_app", MODE_PRIVATE);
			// Keys join package, "@", user id and a suffix, e.g. "com.example.app@2name" and
			// "com.example.app@2path".
			String name = preferences.getString(currentApp.getPackageName() + "@" + currentApp.getUserId() + "name", "");
			String path = preferences.getString(currentApp.getPackageName() + "@" + currentApp.getUserId() + "path", "");

			if (!TextUtils.isEmpty(name)) {
				nameEt.setText(name);
				oldName = name;
			} else {
				name = currentApp.getName();
				oldName = name;
				nameEt.setText(name);
			}

			// The original icon is used when no path was saved or the saved file no longer exists.
			if (TextUtils.isEmpty(path) || !new File(path).exists()) {
				iconIv.setImageDrawable(currentApp.getIcon());
			} else {
				Glide.with(this).load(path).into(iconIv);
			}
		}

		actionType = getIntent().getIntExtra(ACTION, ACTION_MAKE_APP);
		setTitle(R.string.make_app);
		if (actionType == ACTION_RECONDITION_APP) {
			installTv.setText(R.string.start_recondition);
			setTitle(R.string.recondition_text);
		} else if (actionType == ACTION_CHANGE_NAME) {
			installTv.setText(R.string.confirm_change);
			setTitle(R.string.change_name_icon);
		}

		findViewById(R.id.choose_icon).setOnClickListener(new View.OnClickListener() {
			@SuppressLint("CheckResult")
			@Override
			public void onClick(View v) {
				// The picker opens only once WRITE_EXTERNAL_STORAGE is granted; a denial does
				// nothing.
				new RxPermissions(MakeAppActivity.this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.subscribe(new Consumer<Boolean>() {
							@Override
							public void accept(Boolean aBoolean) throws Exception {
								if (aBoolean) {
									PhotoPickerIntent intent = new PhotoPickerIntent(MakeAppActivity.this);
									intent.setSelectModel(SelectModel.SINGLE);
									intent.setShowCarema(false);
									startActivityForResult(intent, REQUEST_CAMERA_CODE);
								}
							}
						});
			}
		});

		installTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name that is blank after trimming shows a toast and saves nothing.
				String name = nameEt.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(MakeAppActivity.this, R.string.can_not_empty_name, Toast.LENGTH_LONG).show();
				} else {
					if (actionType == ACTION_RECONDITION_APP) {
						UmengUtils.track("click_open_more_start_recover");
					} else if (actionType == ACTION_CHANGE_NAME) {
						UmengUtils.track("click_open_more_change");
					} else {
						UmengUtils.track("click_open_more_start_make");
					}

					SharedPreferences prefs = getSharedPreferences("copy_app", MODE_PRIVATE);

					if (actionType == ACTION_RECONDITION_APP) {
						// Reconditioning removes the copy at currentApp's user and its saved name
						// and path before new values are written, using currentApp even when
						// makeAppInfo is set.
						VirtualCore.get().uninstallPackageAsUser(currentApp.getPackageName(), currentApp.getUserId());
						prefs.edit().remove(currentApp.getPackageName() + "@" + currentApp.getUserId() + "name").commit();
						prefs.edit().remove(currentApp.getPackageName() + "@" + currentApp.getUserId() + "path").commit();
						// Posts currentApp on the default EventBus so that subscribers learn of
						// the uninstall.
						EventBus.getDefault().post(currentApp);
					}

					String packageName;
					if (makeAppInfo != null) {
						packageName = makeAppInfo.packageName;
					} else {
						packageName = currentApp.getPackageName();
					}

					InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(packageName, 0);

					// "0" stays when the action is not a rename and the package has no install
					// info.
					String userId = "0";
					// A rename keeps the copy's own user; a new or reconditioned copy takes the
					// lowest free one, where it is installed next.
					if (actionType == ACTION_CHANGE_NAME) {
						userId = "" + currentApp.getUserId();
					} else if (installedAppInfo != null) {
						int[] installedUsers = installedAppInfo.getInstalledUsers();
						// Scans for the first slot whose entry differs from its index, relying on
						// ascending order: [0,1,3] gives 2, and [0,1,2] falls through to 3.
						int nextEmptyUser = installedUsers.length;

						for (int i = 0; i < installedUsers.length; i++) {
							if (installedUsers[i] != i) {
								nextEmptyUser = i;
								break;
							}
						}
						userId = "" + nextEmptyUser;
					}

					// The name shown is stored, and the icon path only after a crop. commit()
					// writes synchronously, so the values are saved before finish().
					if (makeAppInfo != null) {
						// The key uses the computed userId, so the values belong to the user where
						// the copy is installed next.
						prefs.edit().putString(makeAppInfo.packageName + "@" + userId + "name", name).commit();
					} else {
						prefs.edit().putString(currentApp.getPackageName() + "@" + userId + "name", name).commit();
					}

					if (clipFile != null) {
						if (makeAppInfo != null) {
							prefs.edit().putString(makeAppInfo.packageName + "@" + userId + "path", clipFile.getAbsolutePath()).commit();
						} else {
							prefs.edit().putString(currentApp.getPackageName() + "@" + userId + "path", clipFile.getAbsolutePath()).commit();
						}
					}

					// When launched from ListAppFragment, this RESULT_OK makes it return the pick
					// and finish.
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CAMERA_CODE: {
					// "select_result" carries the picked paths; with none, no crop starts.
					ArrayList<String> list = data.getStringArrayListExtra("select_result");

					if (list == null || list.size() == 0) {
						return;
					}

					Intent intent = new Intent("com.android.camera.action.CROP");

					Uri contentUri = FileUtils.getImageContentUri(this, new File(list.get(0)));
					intent.setDataAndType(contentUri, "image/*");
					intent.putExtra("crop", "true");

					// The output goes to the app's external pictures directory, named by the
					// current time in milliseconds.
					File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), System.currentTimeMillis() + ".jpg");
					clipFile = file;
					// The authority must match the manifest's FileProvider; the grant flags let
					// the crop app read the input and write the output.
					Uri outPutUri = FileProvider.getUriForFile(this, "com.lanlevio.tools.fileProvider", file);

					intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					//setting aspect ratio
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);

					//setting the output image format
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);

					//for saving image...
					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);
					// With return-data false, the crop is written to EXTRA_OUTPUT rather than
					// returned in the result intent.
					intent.putExtra("return-data", false);

					//start activity for result
					startActivityForResult(intent, REQUEST_CLIP_CODE);
					break;
				}
				case REQUEST_CLIP_CODE: {
					// Shows the cropped file whose path is saved on confirm.
					Glide.with(this).load(clipFile).into(iconIv);
					break;
				}
			}
		}
	}
}
