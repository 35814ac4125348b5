/*
 * Home grid of copied apps. The presenter's first non-empty load fills appDataList through
 * loadFinish, which sorts it and pages it twelve per ViewPager page, each page a three-column
 * GridView. Tiles show names and icons from the copy_app preferences, launch the app on tap, and
 * set currentApp and open AppSettingActivity from their more button. New apps return through
 * onActivityResult to the presenter's addApp. Deletions arrive as AppData posted on EventBus,
 * which is registered in onCreate and unregistered in onDestroy. Each list change installs a fresh
 * pager adapter instead of notifying the old one.
 */
package com.lanlevio.tools.copy.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.VCommends;
import com.lanlevio.tools.copy.abs.ui.VActivity;
import com.lanlevio.tools.copy.home.models.AppData;
import com.lanlevio.tools.copy.home.models.AppInfoLite;
import com.lanlevio.tools.copy.home.repo.HomePresenterImpl;
import com.lanlevio.tools.utils.DensityUtil;
import com.lanlevio.tools.utils.UmengUtils;
import com.bumptech.glide.Glide;
import com.lody.virtual.GmsSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CopyAppActivity extends VActivity implements HomeContract.HomeView, View.OnClickListener {
	private HomeContract.HomePresenter mPresenter;
	private static final String TAG = CopyAppActivity.class.getSimpleName();
	/**
	 * Twelve tiles per page in three columns gives four rows per page.
	 */
	private static final int ITEM_COUNT = 12;
	/**
	 * Pages slice this list by index, so its sort order decides which page each tile lands on.
	 */
	List<AppData>appDataList = new ArrayList<>();

	/**
	 * Set when a tile's "more" button is tapped. Read by AppSettingActivity and UninstallListener,
	 * and reset to null by AppSettingActivity.onDestroy when it finishes.
	 */
	public static AppData currentApp;

	View addMoreApp;

	/**
	 * REORDER_TO_FRONT brings an existing instance forward instead of stacking another, and
	 * NEW_TASK allows starting from a non-activity context.
	 */
	public static void goHome(Context context) {
		Intent intent = new Intent(context, CopyAppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super so the list opens with no transition animation.
		overridePendingTransition(0,0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copy_list_activity);
		TextView title = findViewById(R.id.title_tv);
		findViewById(R.id.back_iv).setOnClickListener((view)->finish());
		if(title!=null)
			title.setText(R.string.fun_copy);
		emptyAddView = findViewById(R.id.empty_add);
		bottomView = findViewById(R.id.bottom_bar);
		viewPager = findViewById(R.id.pager);
		new HomePresenterImpl(this).start();
		emptyAddView.setOnClickListener(this);
		new HomePresenterImpl(this).start();
		addMoreApp = findViewById(R.id.add_more_app);
		addMoreApp.setOnClickListener(this);
		// Pairs with the unregister in onDestroy; onEvent receives the AppData that
		// UninstallListener posts.
		EventBus.getDefault().register(this);
	}
	private void onAddAppButtonClick() {
		ListAppActivity.gotoListApp(this);
	}
	ViewPager viewPager;
	private void deleteApp(final int index) {
		new AlertDialog.Builder(this).setTitle("Delete app")
				.setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which)-> {
				}).setNegativeButton(android.R.string.no, null).show();
	}

	@Override
	public void setPresenter(HomeContract.HomePresenter presenter) {
		// The only place mPresenter is assigned; tile taps, returned results and the GMS callback
		// all call through it.
		mPresenter = presenter;
	}

	View emptyAddView;
	View bottomView;

	@Override
	public void showLoading() {
	}

	@Override
	public void hideLoading() {
	}

	@Override
	public void loadFinish(List<AppData> appList) {
		// Once the list has entries, later loads are ignored. After that, changes come only
		// through addAppToLauncher, removeAppToLauncher and onEvent. An empty first load still
		// lets a later load fill the list.
		if(appDataList.size()!=0) return;
		if (appList != null && appList.size() > 0) {
			// The key joins the package name and user id as text, so ids compare as strings. For
			// example, "com.a1" < "com.a10" < "com.a2" puts user 10 before user 2.
			// addAppToLauncher uses the same comparator.
			Collections.sort(appList, (o1, o2) -> (o1.getPackageName()+o1.getUserId()).compareTo(o2.getPackageName()+o2.getUserId()));
			appDataList.addAll(appList);
			emptyAddView.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			viewPager.setAdapter(new AppPagerAdapter());
		} else {
			emptyAddView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		}
	}

	@Override
	public void loadError(Throwable err) {
		err.printStackTrace();
		hideLoading();
	}

	class AppPagerAdapter extends PagerAdapter

	{

		@Override
		public int getCount () {
			// The page count rounds up: 12 apps give 1 page, 13 give 2, and an empty list gives 0.
			return appDataList.size()%ITEM_COUNT==0?appDataList.size()/ITEM_COUNT:appDataList.size()/ITEM_COUNT+1;
		}

		@NonNull
		@Override
		public Object instantiateItem (@NonNull ViewGroup container,int position){
			GridView gridView = new GridView(CopyAppActivity.this);
			gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
			gridView.setNumColumns(3);
			gridView.setVerticalSpacing(DensityUtil.dp2px(20));
			gridView.setBackgroundColor(0xff0000);
			List<AppData>showData = new ArrayList<>(ITEM_COUNT);
			// Page 1 covers indices 12 to 23. Indices past the end are skipped, so 14 apps leave
			// page 1 with 2 tiles.
			for (int i=position*ITEM_COUNT;i< position*ITEM_COUNT+ITEM_COUNT;i++){
               if(i<appDataList.size()){
               	  showData.add(appDataList.get(i));
               }
			}
			gridView.setAdapter(new GridAdapter(showData));
			container.addView(gridView);
			return gridView;
		}

		@Override
		public void destroyItem ( @NonNull ViewGroup container, int position, @NonNull Object object){
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject ( @NonNull View view, @NonNull Object object){
			// Each page's GridView is also the key object returned by instantiateItem.
			return view == object;
		}

	}
 class GridAdapter extends BaseAdapter {
 	List<AppData>list;
 	/**
 	 * Read again in every getView, so a name or icon saved in AppSettingActivity shows up once the
 	 * tiles are rebound.
 	 */
 	SharedPreferences sp = getSharedPreferences("copy_app",MODE_PRIVATE);
	public GridAdapter(List<AppData> data){
		this.list = data;
	}
	 @Override
	 public int getCount() {
		 return list.size();
	 }

	 @Override
	 public Object getItem(int i) {
		 return list.get(i);
	 }

	 @Override
	 public long getItemId(int i) {
		 return i;
	 }

	 @Override
	 public View getView(int i, View view, ViewGroup viewGroup) {
		 View convertView = view;
		 if(convertView==null){
			 convertView=LayoutInflater.from(CopyAppActivity.this).inflate(R.layout.app_info_item,viewGroup,false);
		 }
		 ImageView icon = convertView.findViewById(R.id.img);
		 TextView appNameTv = convertView.findViewById(R.id.app_name_tv);

		 AppData data = list.get(i);
		 String nm = sp.getString(data.getPackageName()+"@"+data.getUserId()+"name","");
		 String path = sp.getString(data.getPackageName()+"@"+data.getUserId()+"path","");

		 if (!TextUtils.isEmpty(nm)){
			 appNameTv.setText(nm);
		 }else {
               appNameTv.setText(list.get(i).getName());
		 }


		 if (!TextUtils.isEmpty(path)&&new File(path).exists()){
			 Glide.with(CopyAppActivity.this).load(path).into(icon);
		 }else {
			 icon.setImageDrawable(list.get(i).getIcon());
		 }
		 // Visibility is set in both branches because a recycled convertView may still show the
		 // badge from another app.
		 if(list.get(i).isFirstOpen){
		 	convertView.findViewById(R.id.new_icon).setVisibility(View.VISIBLE);
		 }else {
			 convertView.findViewById(R.id.new_icon).setVisibility(View.GONE);
		 }
		 convertView.setOnClickListener(v -> {
			 mPresenter.launchApp(list.get(i));
			 // A new adapter starts back at the first page. On an app's first launch, the flag is
			 // cleared, the tiles are rebuilt to drop the badge, and the pager jumps back to the
			 // tapped app's page.
			 if(data.isFirstOpen) {
			 	data.isFirstOpen = false;
				 viewPager.setAdapter(new AppPagerAdapter());
				 setPagerPosition(appDataList.indexOf(data));
			 }
		 });
		 convertView.findViewById(R.id.more).setOnClickListener(v ->{
			 // Request 5 leads to the rebuild branch in onActivityResult. currentApp is assigned
			 // in this same handler, before AppSettingActivity's onCreate gets to run and read it.
			 startActivityForResult(new Intent(getContext(), AppSettingActivity.class).putExtra("extra.PKG", list.get(i).getPackageName())
					 .putExtra("extra.UserId", list.get(i).getUserId()),5);
			 currentApp = list.get(i);
		 } );
		 return convertView;
	 }
 }

	@Override
	public void refreshLauncherItem(AppData data) {

	}

	@Override
	public void showGuide() {

	}

	@Override
	public void showBottomAction() {

	}

	@Override
	public void hideBottomAction() {


	}

	@Override
	public void addAppToLauncher(AppData model) {
		emptyAddView.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.VISIBLE);
               appDataList.add(model);
		// After the re-sort, the pager jumps to the new app's page; for example, index 25 is on
		// page 2.
		Collections.sort(appDataList, (o1, o2) -> (o1.getPackageName()+o1.getUserId()).compareTo(o2.getPackageName()+o2.getUserId()));
              viewPager.setAdapter(new AppPagerAdapter());
              int position = appDataList.indexOf(model);
              setPagerPosition(position);
	}

	@Override
	public void removeAppToLauncher(AppData model) {
		UmengUtils.track("click_open_more_uninstall");
		// Removal relies on AppData equality, and the rebuilt adapter is not repositioned.
		appDataList.remove(model);
		viewPager.setAdapter(new AppPagerAdapter());

	}

	@Override
	public void askInstallGms() {
		new AlertDialog.Builder(this)
				.setTitle("Hi")
				.setMessage("We found that your device has been installed the Google service, whether you need to install them?")
				.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which)-> {
					defer().when(() -> GmsSupport.installGApps(0)).done((res) -> mPresenter.dataChanged());

				})
				.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) ->
						Toast.makeText(this, "You can also find it in the Settings~",
								Toast.LENGTH_LONG).show()
				)
				.setCancelable(false)
				.show();


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK) {
			// Request 5 is AppSettingActivity: tiles are rebuilt so new names and icons show.
			if (requestCode == 5) {
				viewPager.setAdapter(new AppPagerAdapter());
			}
			// Each APP_INFO_LIST entry goes to addApp: a new copy from ListAppActivity
			// (REQUEST_SELECT_APP), or a reconditioned one from AppSettingActivity (5).
			if (data != null) {
				List<AppInfoLite> dataList = data.getParcelableArrayListExtra(VCommends.EXTRA_APP_INFO_LIST);
				if (dataList != null) {
					for (AppInfoLite info : dataList) {
						mPresenter.addApp(info);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Both the empty-state view and the add button open the picker, whose result comes back as
		// REQUEST_SELECT_APP.
		if(view == emptyAddView||view==addMoreApp) {
			ListAppActivity.gotoListApp(this);
			UmengUtils.track("click_open_more_add");

		}
	}


	private void setPagerPosition(int position){
		// Integer division maps an index to its page, so 13 goes to page 1. A not-found index of
		// -1 gives page 0, because Java division truncates toward zero.
		int pagerPosition = position / ITEM_COUNT;
		viewPager.setCurrentItem(pagerPosition);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Object ev) {
		if (ev instanceof AppData) {

			// The index is taken before removal so the pager can go back to the page where the
			// removed tile was.
			int position = appDataList.indexOf(ev);
			appDataList.remove(ev);
			viewPager.setAdapter(new AppPagerAdapter());
			setPagerPosition(position);


		}
	}

               private void createShortcut(int position) {
		  }
}
