/*
 * Hosts the in-app browser. A WebManager owns the tabs, bookmarks and history, and changeWeb puts
 * the current tab's WebInter view into the container. Page events from that tab come back through
 * the ClickSearchListener installed by changeWeb, which updates the title bar, the bookmark star,
 * history and the back/forward buttons. Search input and bookmark changes return through
 * onActivityResult with request codes 5 and 6. The sniff button hands the current tab's URL queue
 * to a VideoSniffer, whose callbacks sort finds into video, audio and image lists until a null
 * pair ends the run and opens the result panel. Tab state is saved in onPause and restored in
 * onCreate.
 */
package com.lanlevio.tools.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.browser.entity.VideoFormat;
import com.lanlevio.tools.browser.entity.VideoInfo;
import com.lanlevio.tools.browser.inter.ClickSearchListener;
import com.lanlevio.tools.browser.inter.WebInter;
import com.lanlevio.tools.browser.model.ShuqianInfo;
import com.lanlevio.tools.browser.utils.VideoSniffer;
import com.lanlevio.tools.browser.view.HuXiuDialogView;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lanlevio.tools.utils.DensityUtil;
import com.lanlevio.tools.utils.UmengUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BrowserActivity extends BaseActivity implements VideoSniffer.DetectSuccessCallBack {
    /**
     * Every UI refresh reads the current tab from this manager, so it must exist before any
     * listener fires.
     */
    WebManager webManager;
    /**
     * Created on the main thread, so runnables posted to it run on the UI thread.
     */
    Handler handler = new Handler();
    FrameLayout container;
    EditText searchUrlEt;
    ImageView goPre;
    ImageView refreshIv;
    ImageView goNext;
    ImageView huxiuIv;
    ImageView shuqianIv;
    View titleLl;
    View xiuTanDialogLl;
    TextView windowCountTv;
    HuXiuDialogView xiutanView;
    VideoSniffer videoSniffer;
    /**
     * Per-type sniffing results, cleared at the start of each run and handed to xiutanView when
     * the run ends.
     */
    List<VideoInfo> videoList = new ArrayList<>();
    List<VideoInfo> musicList = new ArrayList<>();
    List<VideoInfo> imageList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_layout);
        container = findViewById(R.id.container);
        windowCountTv = findViewById(R.id.window_count);
        webManager = new WebManager();
        // Restores saved tabs when available; otherwise starts with one new tab so
        // getCurrentWebWidget always has a widget to return.
        if (webManager.reStoreBundle()) {
            changeWeb(webManager.getCurrentWebWidget());
        } else {
            changeWeb(webManager.newWebWidget(null));
        }
        webManager.loadShuQian();
        webManager.loadHistory();
        findViewById(R.id.back_iv).setOnClickListener(v -> BrowserActivity.this.finish());
        findViewById(R.id.download).setOnClickListener(this);
        xiutanView = findViewById(R.id.xiutan_dialog_view);
        xiuTanDialogLl = findViewById(R.id.xiutan_dialog_ll);
        // Any touch on the result overlay hides it and is consumed, so it never reaches the views
        // underneath.
        xiuTanDialogLl.setOnTouchListener((v, event) -> {
            xiuTanDialogLl.setVisibility(View.GONE);
            return true;
        });
        searchUrlEt = findViewById(R.id.search_iv);
        searchUrlEt.setOnClickListener(v -> {
            Intent it = new Intent(BrowserActivity.this, BrowserSearchActivity.class);
            // The current URL goes to the search screen, and the typed text comes back in
            // onActivityResult under request code 5.
            it.putExtra("url", webManager.getCurrentWebWidget().getCurrentUrl());
            BrowserActivity.this.startActivityForResult(it, 5);
        });
        goPre = findViewById(R.id.go_pre);
        goPre.setOnClickListener(this);
        goNext = findViewById(R.id.go_next);
        goNext.setOnClickListener(this);
        titleLl = findViewById(R.id.title_ll);
        refreshIv = findViewById(R.id.refresh_iv);
        shuqianIv = findViewById(R.id.shuqian_iv);
        huxiuIv = findViewById(R.id.hu_xiu_iv);
        refreshIv.setOnClickListener(this);
        huxiuIv.setOnClickListener(this);
        findViewById(R.id.add_window_ll).setOnClickListener(this);
        windowCountTv.setText(String.valueOf(webManager.tabs.size()));
        nextOrPreEnable();
        // Results arrive in detectSuccess because this activity is passed as the callback.
        videoSniffer = new VideoSniffer(this, 5, 1);
    }

    /**
     * Installs this activity's listener on the given tab and makes that tab the only child of the
     * container. It must run whenever the current tab changes, or the new tab's page events would
     * not reach the title bar or buttons.
     */
    void changeWeb(WebInter webInter) {
        webInter.setClickSearchListener(new ClickSearchListener() {
            @Override
            public void clickSearchTv() {
                Intent it = new Intent(BrowserActivity.this, BrowserSearchActivity.class);
                // Unlike a click on the address field, this opens the search screen without
                // passing the current URL.
                BrowserActivity.this.startActivityForResult(it, 5);
            }

            @Override
            public void startLoad(String url) {
                titleLl.setVisibility(View.VISIBLE);
                // The url argument is not used; the field shows the current tab's URL instead.
                String currentUrl = webManager.getCurrentWebWidget().getCurrentUrl();
                searchUrlEt.setText(currentUrl);
            }

            @Override
            public void showWeb() {
                titleLl.setVisibility(View.VISIBLE);
                showShuQianState();
            }

            @Override
            public void loadFinidh(String url) {
                // The title is read 1000 ms after the finish event and shown only if non-empty;
                // until then the field keeps the URL set in startLoad.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String title = webManager.getCurrentWebWidget().getTitle();
                        if (!TextUtils.isEmpty(title))
                            searchUrlEt.setText(title);
                    }
                }, 1000);

                // Every finished load saves history and re-evaluates the bookmark star and
                // navigation buttons.
                webManager.saveHistory();
                showShuQianState();
                nextOrPreEnable();
            }

            @Override
            public void openShuQian() {
                BrowserActivity.this.startActivityForResult(new Intent(BrowserActivity.this, ShuQianHistoryActivity.class), 6);
            }

            @Override
            public void openHistory() {
                BrowserActivity.this.startActivity(new Intent(BrowserActivity.this, PreHistoryActivity.class));
            }

            @Override
            public void showMain() {
                titleLl.setVisibility(View.GONE);
            }
        });
        container.removeAllViews();
        container.addView((View) webInter);
    }

    /**
     * A page that is already bookmarked shows the filled icon with no click action, so it can't be
     * saved twice from here; otherwise a click opens the save dialog.
     */
    private void showShuQianState() {
        if (webManager.hasThisShuQian()) {
            shuqianIv.setImageResource(R.drawable.shuqian_added);
            shuqianIv.setOnClickListener(null);
        } else {
            shuqianIv.setImageResource(R.drawable.shuqian_normal);
            shuqianIv.setOnClickListener(v -> showShuQianDialog());
        }
    }

    private void showShuQianDialog() {
        Dialog dialog = new Dialog(this, R.style.common_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_shuqian_layout, null, false);
        dialog.setContentView(view);
        EditText nameEt = view.findViewById(R.id.name_et);
        View closeIv = view.findViewById(R.id.name_close_iv);
        nameEt.requestFocus();
        String title = webManager.getCurrentWebWidget().getTitle();
        nameEt.setText(title);
        // Places the cursor after the prefilled title.
        nameEt.setSelection(title.length());
        closeIv.setOnClickListener(v -> {
            nameEt.setText("");
        });
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is hidden while the field is empty and shown once it has text;
                // the site field below follows the same rule.
                if (TextUtils.isEmpty(s.toString())) {
                    closeIv.setVisibility(View.GONE);
                } else {
                    closeIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditText siteEt = view.findViewById(R.id.site_et);
        View siteCloseIv = view.findViewById(R.id.site_close_iv);
        siteEt.requestFocus();
        String currentUrl = webManager.getCurrentWebWidget().getCurrentUrl();
        siteEt.setText(currentUrl);
        siteEt.setSelection(currentUrl.length());
        siteCloseIv.setOnClickListener(v -> {
            siteEt.setText("");
        });
        siteEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    siteCloseIv.setVisibility(View.GONE);
                } else {
                    siteCloseIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Saves whatever the two fields hold, together with the current tab's icon, then re-runs
        // showShuQianState so the star reflects the new bookmark.
        view.findViewById(R.id.confirm_tv).setOnClickListener(v -> {
            String name = nameEt.getText().toString();
            String site = siteEt.getText().toString();
            int icon = webManager.getCurrentWebWidget().getIcon();
            webManager.saveShuQian(new ShuqianInfo(site, name, icon));
            dialog.dismiss();
            showShuQianState();
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the cases below act on the current tab.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.go_next:
                webManager.getCurrentWebWidget().goNext();
                nextOrPreEnable();
                break;
            case R.id.go_pre:
                // Back navigation goes through canDealOnBackPress, and the buttons are
                // re-evaluated afterwards.
                webManager.getCurrentWebWidget().canDealOnBackPress();
                nextOrPreEnable();
                break;
            case R.id.hu_xiu_iv:
                UmengUtils.track("click_browser_xiutan");
                Log.i("xiaoxiao", "开始嗅探");
                // Results from any earlier run are dropped so the lists hold only what this run
                // finds.
                videoList.clear();
                musicList.clear();
                imageList.clear();
                // The sniffer works on the current tab's URL queue, and the queue size is logged.
                videoSniffer.setDetectedTaskUrlQueue(webManager.getCurrentWebWidget().getQueue());
                Log.i("xiaoxiao", "" + webManager.getCurrentWebWidget().getQueue().size());
                videoSniffer.startSniffer();
                Toast.makeText(this, R.string.start_xiutan, Toast.LENGTH_SHORT).show();
                break;
            case R.id.refresh_iv:
                webManager.getCurrentWebWidget().refreshUrl();
                break;
            case R.id.download:
                startActivity(new Intent(this, DownloadActivity.class));
                break;
            case R.id.add_window_ll:
                UmengUtils.track("click_browser_manager");
                showWebWindow();
                break;
        }
    }

    /**
     * Shows the current tab with its title, bookmark star and back and forward buttons, as after
     * a page load.
     */
    private void showCurrentTab() {
        WebInter current = webManager.getCurrentWebWidget();
        changeWeb(current);
        String title = current.getTitle();
        // Falls back to the URL when the tab has no title yet.
        searchUrlEt.setText(TextUtils.isEmpty(title) ? current.getCurrentUrl() : title);
        showShuQianState();
        nextOrPreEnable();
    }

    /**
     * Enables back and forward only when the current tab can move in that direction.
     */
    private void nextOrPreEnable() {
        goPre.setEnabled(webManager.getCurrentWebWidget().canBack());
        goNext.setEnabled(webManager.getCurrentWebWidget().canNext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            String keyWorld = data.getStringExtra("key_world");
            // Text matching Patterns.WEB_URL loads directly. Anything else is URL-encoded into a
            // search query, so "cat video" becomes wd=cat+video.
            if (Patterns.WEB_URL.matcher(keyWorld).matches()) {
                webManager.getCurrentWebWidget().loadUrl(keyWorld);
            } else {
                try {
                    String url = "http://www.baidu.com/s?" + "&ie=utf-8&oe=UTF-8&wd=" + URLEncoder.encode(keyWorld, "UTF-8");
                    webManager.getCurrentWebWidget().searchKeyWord(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            // The bookmark list is reloaded when the bookmark screen returns RESULT_OK.
            webManager.loadShuQian();
        }
    }

    /**
     * 保存webView状态
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Saves tab state each time the activity pauses, so onCreate can restore it through
        // reStoreBundle.
        webManager.saveWebBundle();
    }

    private void showWebWindow() {
        // Updates the current tab's entry before the adapter reads the tab list.
        webManager.upDataCurrentTab();
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_browser_add_window_layout, null, false);
        ListView listView = view.findViewById(R.id.list_view);
        // The sheet's peek height is 80% of the display height (1600 px on a 2000 px display), and
        // dragging is disabled so the sheet stays at that height.
        dialog.getBehavior().setPeekHeight((int) (getWindowManager().getDefaultDisplay().getHeight() * 0.8));
        dialog.getBehavior().setDraggable(false);
        DialogAdapter adapter = new DialogAdapter();
        // The list gets the same 80% minus 60 dp, which leaves room for the sheet's other
        // controls.
        listView.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.8) - DensityUtil.dp2px(60);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // Switches to the tapped tab and redraws the browser around it before closing the
            // sheet.
            webManager.changeTab(position);
            showCurrentTab();
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        });
        view.findViewById(R.id.clear).setOnClickListener(v -> {
            CommonDialogHelper dialogHelper = new CommonDialogHelper();
            dialogHelper.setTitle(getString(R.string.close_window));
            dialogHelper.setDesc(getString(R.string.sure_close_all_window));
            dialogHelper.setOkText(getString(R.string.close));
            dialogHelper.setCancelText(getString(R.string.pause_no));
            dialogHelper.setConfirmBtBg(getDrawable(R.drawable.install_app_bt_bg));
            dialogHelper.setClickAction(new CommonDialogHelper.ActionListener() {
                @Override
                public void clickOk() {
                    // After clearing every tab, a new one is created and selected so the browser
                    // never has zero tabs.
                    webManager.clearWindow();
                    webManager.newWebWidget(null);
                    webManager.changeNewTab();
                    windowCountTv.setText(String.valueOf(webManager.tabs.size()));
                    changeWeb(webManager.getCurrentWebWidget());
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }

                @Override
                public void clickCancel() {

                }
            });
            dialogHelper.showDialog(BrowserActivity.this);

        });
        view.findViewById(R.id.add_window).setOnClickListener(v -> {
            UmengUtils.track("click_browser_add_new_window");
            // Adds a blank tab, makes it current and shows it, then updates the tab count.
            webManager.newWebWidget(null);
            webManager.changeNewTab();
            windowCountTv.setText(String.valueOf(webManager.tabs.size()));
            changeWeb(webManager.getCurrentWebWidget());
            dialog.dismiss();
        });
        // A transparent window background lets the sheet layout's own background show.
        dialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.trans));
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void detectSuccess(String url, VideoInfo info) {
        // The work is moved to the UI thread because it changes lists the result panel reads and
        // may open that panel.
        runOnUiThread(() -> {
            // Both arguments null signals the end of detection: the sniffer is stopped and the
            // collected results are shown.
            if (url == null && info == null) {
                videoSniffer.stopSniffer();
                showXiuTanDialog();
                return;
            }
            Log.i("xiaoxiao", url + "     " + info.getVideoFormat().getType());
            // video, audio, anything else: image
            if (info.getVideoFormat().getType() == VideoFormat.VIDEO) {
                videoList.add(info);
            } else if (info.getVideoFormat().getType() == VideoFormat.AUDIO) {
                musicList.add(info);
            } else {
                imageList.add(info);
            }
        });
    }

    private void showXiuTanDialog() {
        // If the panel is already visible, nothing is done, so the lists are not passed to it a
        // second time.
        if (xiuTanDialogLl.getVisibility() == View.VISIBLE) {
            return;
        }
        xiuTanDialogLl.setVisibility(View.VISIBLE);
        xiutanView.initData(videoList, musicList, imageList);
    }

    /**
     * Lists webManager's tabs directly, so notifyDataSetChanged after any tab change is enough to
     * refresh it; getItem returns null, and callers work by position.
     */
    class DialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return webManager.getTabs().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(BrowserActivity.this).inflate(R.layout.item_browser_windwo_layout, parent, false);
            }
            ImageView img = convertView.findViewById(R.id.img);
            TextView title = convertView.findViewById(R.id.title);
            // Each row shows the tab's stored image resource and title.
            img.setImageResource(webManager.getTabs().get(position).imgSource);
            title.setText(webManager.getTabs().get(position).title);
            // Closes the tab at this position and shows the tab that is current then; if it was
            // the last one, a new tab is created and selected so the browser never has zero tabs.
            convertView.findViewById(R.id.close_iv).setOnClickListener(v -> {
                webManager.deleteTab(position);
                if (webManager.widgets.size() == 0) {
                    webManager.newWebWidget(null);
                    webManager.changeNewTab();
                }
                showCurrentTab();
                notifyDataSetChanged();
                // The count label is refreshed from the tab list after each close.
                windowCountTv.setText(String.valueOf(webManager.tabs.size()));
            });
            return convertView;
        }
    }
}
