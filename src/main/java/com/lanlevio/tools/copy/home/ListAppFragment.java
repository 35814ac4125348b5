/*
 * Shows the apps the presenter loads, each tagged with the pinyin initials of its name, sorted by
 * those initials, grouped under letter headers and reachable through a letter index. Tapping a
 * row's add view stores that AppInfo in the static makeAppInfo and opens MakeAppActivity with
 * request code 10. MakeAppActivity reads makeAppInfo in onCreate. When a result comes back OK, the
 * fragment returns the pick to its activity and finishes it. makeAppInfo is cleared when the
 * fragment is destroyed.
 */
package com.lanlevio.tools.copy.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.VCommends;
import com.lanlevio.tools.copy.abs.ui.VFragment;
import com.lanlevio.tools.copy.home.models.AppInfo;
import com.lanlevio.tools.copy.home.models.AppInfoLite;
import com.lanlevio.tools.utils.UmengUtils;
import com.lanlevio.tools.widget.LetterIndexView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ListAppFragment extends VFragment<ListAppContract.ListAppPresenter> implements ListAppContract.ListAppView {
	RecyclerView recyclerView;

	/**
	 * Holds the apps in display order; the adapter and the letter index both read it by position,
	 * and only loadFinish fills it, by appending.
	 */
	List<AppInfo> list = new ArrayList<>();
	ListAppAdapter adapter;
	LinearLayoutManager linearLayoutManager;

	LetterIndexView letterIndexView;

	/**
	 * The Bundle stays empty; no arguments are read back.
	 */
	public static ListAppFragment newInstance() {

		Bundle args = new Bundle();

		ListAppFragment fragment = new ListAppFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_app_list_layout, null);

		((TextView) view.findViewById(R.id.title_tv)).setText(R.string.add_copy);
		// Finishing the host here sets no result.
		view.findViewById(R.id.back_iv).setOnClickListener(v -> getActivity().finish());

		recyclerView = view.findViewById(R.id.recycle_view);
		letterIndexView = view.findViewById(R.id.letter_view);

		// Kept in a field because onHit scrolls through it with scrollToPositionWithOffset.
		linearLayoutManager = new LinearLayoutManager(getContext());
		adapter = new ListAppAdapter();

		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);

		letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
			@Override
			public void onHit(String letter) {
				// Scrolls to the first app under the letter; the list is sorted by its initials.
				for (int i = 0; i < list.size(); i++) {
					// Only the first character of each entry's initials is compared, so the index
					// letter "w" matches an entry "WX".
					if (letter.equalsIgnoreCase(getFirstLetter(list.get(i).firstLetter))) {
						// An offset of 0 puts the matched row at the top edge of the list.
						linearLayoutManager.scrollToPositionWithOffset(i, 0);
						return;
					}
				}
			}

			@Override
			public void onCancel() {

			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A null file makes the presenter load installed apps. The presenter calls setPresenter,
		// which is empty here, so no reference to it is kept in the fragment.
		new ListAppPresenterImpl(getActivity(), this, null).start();
	}

	@Override
	public void setPresenter(ListAppContract.ListAppPresenter presenter) {

	}

	@Override
	public void startLoading() {

	}

	@Override
	public void loadFinish(List<AppInfo> list) {
		Log.i("xiaoxiao", "" + list.size());
		if (list != null && list.size() > 0) {
			for (AppInfo info : list) {
				info.firstLetter = getFirstPinYin(info.name.toString());
			}

			// String.compareTo is case-sensitive, so pinyin initials, which are uppercase, sort
			// among names' own Latin characters by char code, e.g. "ZOOM" comes before "abc".
			Collections.sort(list, (o1, o2) -> o1.firstLetter.compareTo(o2.firstLetter));

			this.list.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces each CJK character in U+4E00–U+9FA5 with the uppercase first letter of its first
	 * toneless reading and copies other characters unchanged, e.g. "微信 Pro" becomes "WX Pro"; only
	 * the ends are trimmed.
	 */
	public static String getFirstPinYin(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		StringBuilder builder = new StringBuilder();

		char[] charArray = str.trim().toCharArray();

		try {
			for (char c : charArray) {
				if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
					String[] hanyuPinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(c, format);
					// For a character with several readings, the first reading in the array is
					// used.
					builder.append(hanyuPinyinStringArray[0].charAt(0));
				} else {
					builder.append(c);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// If the format is rejected, characters after the failing one are dropped and the
			// prefix built so far is returned.
			e.printStackTrace();
		}

		return builder.toString();
	}

	/**
	 * Returns the first character, or "" for null, empty or whitespace-only input, so rows without
	 * initials share one empty group.
	 */
	private String getFirstLetter(String word) {
		if (TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim())) {
			return "";
		}
		return word.substring(0, 1);
	}

	class ListAppAdapter extends RecyclerView.Adapter<ListAppHolder> {

		@Override
		public ListAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ListAppHolder(LayoutInflater.from(getContext()).inflate(R.layout.app_list_item_layout, parent, false));
		}

		@Override
		public void onBindViewHolder(ListAppHolder holder, int position) {
			AppInfo appInfo = list.get(position);
			// A header shows only on a group's first row, where the initial differs from the
			// previous row's.
			if (position != 0 && getFirstLetter(list.get(position - 1).firstLetter).equals(getFirstLetter(appInfo.firstLetter))) {
				holder.letterTv.setVisibility(View.GONE);
			} else {
				holder.letterTv.setVisibility(View.VISIBLE);
			}
			// The divider is hidden inside a group and shown after a group's last row and after
			// the final row.
			if (position != list.size() - 1 && getFirstLetter(list.get(position + 1).firstLetter).equals(getFirstLetter(appInfo.firstLetter))) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			// Headers show lowercase, while onHit matches letters ignoring case.
			holder.letterTv.setText(getFirstLetter(appInfo.firstLetter).toLowerCase());
			holder.appInfoTv.setText(appInfo.name);
			holder.img.setImageDrawable(appInfo.icon);
			holder.addTv.setOnClickListener(v -> {
				// makeAppInfo carries this row's AppInfo to MakeAppActivity, which reads the
				// static field in onCreate.
				makeAppInfo = appInfo;
				startActivityForResult(new Intent(getContext(), MakeAppActivity.class), 10);
				UmengUtils.track("click_open_more_make");
			});
		}

		@Override
		public int getItemCount() {
			return list.size();
		}
	}

	class ListAppHolder extends RecyclerView.ViewHolder {
		public View addTv;
		public TextView letterTv;
		public TextView appInfoTv;
		public ImageView img;

		public View divider;

		public ListAppHolder(View itemView) {
			super(itemView);
			letterTv = itemView.findViewById(R.id.letter_title_tv);
			appInfoTv = itemView.findViewById(R.id.app_info_tv);
			divider = itemView.findViewById(R.id.divide_line);
			addTv = itemView.findViewById(R.id.copy_add);
			img = itemView.findViewById(R.id.img);
		}
	}

	/**
	 * Static, so it is shared with MakeAppActivity; null there means fall back to
	 * CopyAppActivity.currentApp.
	 */
	public static AppInfo makeAppInfo;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; the only request this fragment starts is 10.
		if (resultCode == Activity.RESULT_OK) {
			// The pick goes back as a one-element list under EXTRA_APP_INFO_LIST.
			ArrayList<AppInfoLite> result = new ArrayList<>(1);
			// makeAppInfo was set by the row tap that launched MakeAppActivity.
			result.add(new AppInfoLite(makeAppInfo));

			Intent back = new Intent();
			back.putParcelableArrayListExtra(VCommends.EXTRA_APP_INFO_LIST, result);
			getActivity().setResult(Activity.RESULT_OK, back);
			getActivity().finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so that later MakeAppActivity launches made from elsewhere take the currentApp
		// branch.
		makeAppInfo = null;
	}
}
