/*
 * Shows the device's phone contacts as a list sorted by pinyin initials, with a letter index bar
 * for jumping and buttons to select all or clear the selection. initView wires the views and the
 * adapter to the shared contactInfoList, then asks for READ_CONTACTS. Only when that is granted
 * does readContacts fill, sort and refresh the list. The selection lives in the static
 * selectedContactInfoList, so it outlives this fragment. Each change to it is followed by a call
 * that makes the host ChooseFileActivity refresh its selected view.
 */
package com.lanlevio.tools.transfer.ui.fragment;

import android.Manifest;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.BaseFragment;
import com.lanlevio.tools.R;
import com.lanlevio.tools.transfer.core.entity.ContactInfo;
import com.lanlevio.tools.transfer.ui.ChooseFileActivity;
import com.lanlevio.tools.transfer.ui.adapter.ContactAdapter;
import com.lanlevio.tools.widget.LetterIndexView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactFragment extends BaseFragment implements View.OnClickListener {
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    ContactAdapter adapter;
    LetterIndexView letterIndexView;
    TextView countTv;
    /**
     * The adapter holds this same list object, so rows appended later by readContacts appear once
     * notifyDataSetChanged is called.
     */
    List<ContactInfo> contactInfoList = new ArrayList<>();
    /**
     * Static, so the selection is shared by every instance and survives the fragment being
     * recreated. After select all it holds the same ContactInfo objects as contactInfoList.
     */
    public static List<ContactInfo> selectedContactInfoList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_layout;
    }

    @Override
    public void initView() {
        super.initView();
        countTv = findViewById(R.id.contact_cpunt_tv);
        findViewById(R.id.selected_all).setOnClickListener(this);
        findViewById(R.id.clean).setOnClickListener(this);
        letterIndexView = findViewById(R.id.letter_view);
        adapter = new ContactAdapter(getContext(), contactInfoList);
        recyclerView = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                // Stops at the first entry whose initials start with the letter. Because
                // readContacts sorts by firstLetter, that is the top of the matching run. A letter
                // with no match leaves the scroll where it is.
                for (int i = 0; i < contactInfoList.size(); i++) {
                    // Stored initials are lower case (getFirstPinYin lowercases them), so they are
                    // upper-cased before the startsWith test against the letter from the bar.
                    if (contactInfoList.get(i).firstLetter.toUpperCase().startsWith(letter)) {
                        linearLayoutManager.scrollToPosition(i);
                        return;
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // Runs last, so the adapter already exists when the permission result triggers
        // readContacts.
        initPermission();
    }

    private void initPermission() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.READ_CONTACTS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                // A refusal leaves the list empty, and nothing here asks again.
                if (granted) {
                    readContacts();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean:
                selectedContactInfoList.clear();
                adapter.notifyDataSetChanged();
                ((ChooseFileActivity) getActivity()).getSelectedView();
                break;

            case R.id.selected_all:
                // Clearing first keeps contacts that were already selected from being added twice.
                // With 2 selected out of 10 contacts, the result is 10 entries, not 12.
                selectedContactInfoList.clear();
                selectedContactInfoList.addAll(contactInfoList);
                adapter.notifyDataSetChanged();
                ((ChooseFileActivity) getActivity()).getSelectedView();
                break;
        }
    }

    /**
     * 获取汉字的首个字母
     *
     * @param str 汉字
     */
    public static String getFirstPinYin(String str) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        //输出拼音全部大写
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        // 不带声调
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder builder = new StringBuilder();
        char[] chars = str.trim().toCharArray();
        try {
            //如果是 中文
            for (char aChar : chars) {
                // Only characters in this CJK range are turned into pinyin initials. Letters,
                // digits and spaces are copied unchanged. Two Chinese characters followed by " Li"
                // give their two initials, then " li".
                if (Character.toString(aChar).matches("[\\u4E00-\\u9FA5]+")) {
                    // Index 0 takes the first reading when a character has several; a character
                    // with none is kept as it is.
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(aChar, format);
                    builder.append(readings == null || readings.length == 0 ? aChar : readings[0].charAt(0));
                } else {
                    builder.append(aChar);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Lowercasing also applies to copied Latin letters, so the later sort compares everything
        // in one case.
        return builder.toString().toLowerCase();
    }

    private void readContacts() {
        Cursor cursor = null;
        // 查询联系人数据
        try {
            // The phone table has one row per number, so a contact with two numbers is listed
            // twice.
            cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                // 获取联系人姓名
                String displayName = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                // 获取联系人手机号
                String number = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                // A contact without a name is listed with empty initials.
                contactInfoList.add(new ContactInfo(displayName, number, getFirstPinYin(displayName == null ? "" : displayName)));
            }
            // This compares the initials as whole strings, so "ab" sorts before "b".
            // Collections.sort is stable, so equal initials keep the provider's order.
            Collections.sort(contactInfoList, (o1, o2) -> o1.firstLetter.compareTo(o2.firstLetter));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
