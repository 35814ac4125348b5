/*
 * Home tab that shows a two-column grid of feature tiles built from three parallel arrays, all
 * indexed by adapter position. A tile tap passes its title id to dealClick, which starts that
 * feature's activity and logs an analytics event. When the view is first created, the fragment
 * shows a privacy consent dialog that cannot be cancelled, unless the "commit_private" flag is
 * already stored. Agreeing stores the flag and initializes the SDKs; refusing finishes the host
 * activity. Since BaseFragment runs initView once per fragment instance, the consent check also
 * runs once per instance.
 */
package com.lanlevio.tools;

import android.Manifest;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.browser.BrowserActivity;
import com.lanlevio.tools.clean.CleanActivity;
import com.lanlevio.tools.copy.splash.CopySplashActivity;
import com.lanlevio.tools.copy.widgets.CommonDialogHelper;
import com.lanlevio.tools.newYear.NewYearActivity;
import com.lanlevio.tools.qrcode.QRCodeActivity;
import com.lanlevio.tools.recorder.screenrecorder.RecordActivity;
import com.lanlevio.tools.recorder.screenrecorder.utils.SharedPreferencesUtils;
import com.lanlevio.tools.scanner.CameraActivity;
import com.lanlevio.tools.transfer.ui.TransformHomeActivity;
import com.lanlevio.tools.utils.UmengUtils;
import com.lanlevio.tools.utils.WebUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class MainTabFragment extends BaseFragment {

    RecyclerView recyclerView;
    /**
     * The three arrays must have the same length and order; getItemCount uses the title array, so
     * a shorter icon or background array throws ArrayIndexOutOfBoundsException on bind.
     */
    int[] mainFunctionsTitles = new int[]{
            R.string.fun_new_year,
            R.string.fun_browser,
            R.string.fun_barcode
    };
    int[] mainFUnctionIcons = new int[]{
            R.drawable.fun_new_year_icon,
            R.drawable.fun_browser_icon,
            R.drawable.fun_barcode_icon
    };
    int[] mainFUnctionBg = new int[]{
            R.drawable.fun_new_year_bg,
            R.drawable.fun_browser_bg,
            R.drawable.fun_barcode_bg
    };

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycle_view);
        // With two columns, the three tiles fill two rows, and the second row holds a single tile.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        MainAdapter mainAdapter = new MainAdapter();
        recyclerView.setAdapter(mainAdapter);
        // The share button only logs an event.
        findViewById(R.id.share).setOnClickListener((v) -> {
            UmengUtils.track("click_main_share");
        });
        showPrivateDialog();
    }

    /**
     * 显示隐私弹窗
     */
    private void showPrivateDialog() {
        // Defaults to false, so the dialog shows on a fresh install and after every refusal.
        boolean isAgree = SharedPreferencesUtils.getInstance().getBoolean("commit_private", false);
        if (!isAgree) {
            CommonDialogHelper commonDialogHelper = new CommonDialogHelper();
            // Back or outside taps cannot close the dialog; only its two buttons can.
            commonDialogHelper.setCancelAble(false);
            commonDialogHelper.setTitle(getString(R.string.welcome));
            SpannableString content = new SpannableString(getString(R.string.private_desc));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.common_blue));
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.common_blue));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Makes the link's tap highlight transparent.
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(getResources().getColor(R.color.transparent));
                    }
                    WebUtils.openWeb(getActivity(), "https://docs.example/doc/service-terms");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The links are drawn blue and without an underline.
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.common_blue));
                }
            };
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(getResources().getColor(R.color.transparent));
                    }
                    WebUtils.openWeb(getActivity(), "https://docs.example/doc/privacy-policy");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.common_blue));
                }
            };

            // The offsets are character indices into private_desc with exclusive ends, so the
            // first link covers characters 12 to 19 (8 characters) and the second covers 21 to 26.
            // They must match where the link words sit in every translation, and setSpan throws
            // IndexOutOfBoundsException when the text is shorter than 27 characters.
            content.setSpan(clickableSpan, 12, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            content.setSpan(clickableSpan1, 21, 27, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            commonDialogHelper.setDesc(content);
            commonDialogHelper.setOkText(getString(R.string.comfirm));
            commonDialogHelper.setConfirmBtBg(getResources().getDrawable(R.drawable.install_app_bt_bg));
            commonDialogHelper.showDialog(getContext());
            commonDialogHelper.setClickAction(new CommonDialogHelper.ActionListener() {
                @Override
                public void clickOk() {
                    UmengUtils.track("click_private_commit");
                    SharedPreferencesUtils.getInstance().putBoolean("commit_private", true);
                    // The SDKs are initialized only after the user agrees.
                    ToolApp.initSdk(MainTabFragment.this.getContext().getApplicationContext());
                }

                @Override
                public void clickCancel() {
                    // Refusing closes the host activity and leaves the flag false, so the dialog
                    // appears again next time.
                    getActivity().finish();
                    UmengUtils.track("click_private_refuse");
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_tab_layout;
    }

    class MainAdapter extends RecyclerView.Adapter<MainHolder> {

        @NonNull
        @Override
        public MainHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item is inflated against the parent for layout params but not attached;
            // RecyclerView attaches it itself.
            View mainItem = LayoutInflater.from(getActivity()).inflate(R.layout.main_item_layout, parent, false);
            return new MainHolder(mainItem);
        }

        @Override
        public void onBindViewHolder(@NonNull MainHolder holder, int position) {

            TextView textView = holder.textView;
            textView.setText(mainFunctionsTitles[position]);

            holder.itemView.setBackgroundResource(mainFUnctionBg[position]);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, mainFUnctionIcons[position], 0, 0);
            // The list never changes, so the position captured at bind time stays valid for the
            // click.
            holder.itemView.setOnClickListener((v) -> {
                dealClick(mainFunctionsTitles[position]);
            });
        }

        @Override
        public int getItemCount() {
            return mainFunctionsTitles.length;
        }

        /**
         * Only ids in mainFunctionsTitles arrive here; the other cases run only if their ids are
         * added to the arrays.
         */
        private void dealClick(int titleId) {
            switch (titleId) {
                case R.string.fun_new_year:
                    startActivity(new Intent(getActivity(), NewYearActivity.class));
                    // This event name is shared with the fun_copy case, so those two clicks look
                    // the same in analytics.
                    UmengUtils.track("click_main_open_more");
                    break;
                case R.string.fun_clear:
                    startActivity(new Intent(getActivity(), CleanActivity.class));
                    UmengUtils.track("click_main_clear");
                    break;
                case R.string.fun_copy:
                    startActivity(new Intent(getActivity(), CopySplashActivity.class));
                    UmengUtils.track("click_main_open_more");
                    break;
                case R.string.fun_scanner:
                    new RxPermissions(getActivity()).request(Manifest.permission.CAMERA
                    ).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                startActivity(new Intent(getActivity(), CameraActivity.class));

                            }
                        }
                    });
                    // Logged as soon as the tile is tapped, before the user answers the permission
                    // prompt.
                    UmengUtils.track("click_main_scan");
                    break;
                case R.string.fun_browser:
                    startActivity(new Intent(getActivity(), BrowserActivity.class));
                    UmengUtils.track("click_main_browser");
                    break;
                case R.string.fun_record:
                    startActivity(new Intent(getActivity(), RecordActivity.class));
                    UmengUtils.track("click_main_record");
                    break;
                case R.string.fun_transfer:
                    startActivity(new Intent(getActivity(), TransformHomeActivity.class));
                    UmengUtils.track("click_main_trans");

                    break;
                case R.string.fun_barcode:
                    startActivity(new Intent(getActivity(), QRCodeActivity.class));
                    UmengUtils.track("click_main_qr_creta");
                    break;
            }
        }
    }

    class MainHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public MainHolder(@NonNull View itemView) {
            super(itemView);
            // The text view lookup is done once per holder, not on every bind.
            textView = itemView.findViewById(R.id.text_view);
        }
    }

}
