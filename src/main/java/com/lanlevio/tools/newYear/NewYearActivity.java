/*
 * Drives the couplet editor: a single screen that shows a top banner, left and right lines and a
 * fu square, styled from the current text, background and font held by NewYearScrollsManager. In
 * editor mode the user can swap text or background in other activities, pick a font in a
 * bottom-sheet wheel and crop a header photo. The save button then switches to preview mode, where
 * the fu can be turned upside down. From preview, saving renders content_rl's drawing cache to a
 * JPEG, puts a record at the front of a JSON history in SharedPreferences, and then either shares
 * the image or opens the history screen. Back leaves preview before it leaves the activity.
 */
package com.lanlevio.tools.newYear;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.newYear.manager.NewYearScrollsManager;
import com.lanlevio.tools.newYear.model.FontModel;
import com.lanlevio.tools.newYear.model.NewYearScrollBgModel;
import com.lanlevio.tools.newYear.model.NewYearScrollTextModel;
import com.lanlevio.tools.newYear.model.SaveNewYearModel;
import com.lanlevio.tools.transfer.core.utils.TextUtils;
import com.lanlevio.tools.transfer.core.utils.ToastUtils;
import com.lanlevio.tools.utils.DensityUtil;
import com.lanlevio.tools.utils.FileUtils;
import com.lanlevio.tools.utils.UmengUtils;
import com.lanlevio.tools.widget.NewYearView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewYearActivity extends BaseActivity {


    private View contentRl;

    private TextView waterTv;
    private View fuBgLl;
    private View topLl;
    private TextView topTv;
    private NewYearView leftView;
    private NewYearView rightView;
    private View changeTextTv;
    private ImageView headerIv;
    private ImageView bodyIv;
    private View uploadView;
    private TextView tipTv;
    private TextView fuTv;
    private TextView saveTv;
    private View changeLl;
    private View revertFuTv;
    private View normalFuTv;
    private View changeStyleView;
    private View changeFontView;

    /**
     * True when the fu background is rotated 180 degrees; it is set from the isDaoFu extra or the
     * toggle and copied into each saved record.
     */
    private boolean isDaofu;
    /**
     * Path of the cropped header image; null or blank means no header, which shows an empty icon
     * in the editor and a default avatar in preview.
     */
    private String headerFilePath;
    /**
     * Crop target created when the picker returns and read back when the crop returns with request
     * 12, because the crop intent writes to this file and returns no data.
     */
    File clipFile;
    /**
     * False is the editor, true the preview; it changes what the save button, the title's right
     * button and the back key do.
     */
    private boolean isPreModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_year_main_activity);
        initView();
        loadDefaultData();
    }

    private void initView() {

        setTitle(R.string.new_year_scrolls);
        showTitleRightTv(R.string.my_new_year_scrolls, R.drawable.white_more_icon);
        contentRl = findViewById(R.id.content_rl);
        waterTv = findViewById(R.id.water_tv);

        fuBgLl = findViewById(R.id.fu_bg_ll);

        // Lets save() read the whole content area as one bitmap through getDrawingCache.
        contentRl.setDrawingCacheEnabled(true);
        topLl = findViewById(R.id.top_ll);
        topTv = findViewById(R.id.top_tv);
        leftView = findViewById(R.id.left_view);
        rightView = findViewById(R.id.right_view);
        changeTextTv = findViewById(R.id.change_text_tv);
        headerIv = findViewById(R.id.header_iv);
        bodyIv = findViewById(R.id.body_iv);
        uploadView = findViewById(R.id.up_load);
        tipTv = findViewById(R.id.new_year_tip_tv);
        fuTv = findViewById(R.id.fu_tv);
        saveTv = findViewById(R.id.save_tv);

        changeLl = findViewById(R.id.change_ll);
        revertFuTv = findViewById(R.id.dao_fu_tv);
        normalFuTv = findViewById(R.id.normal_fu_tv);

        // The selection pair starts in the upright state; daoFu() inverts it.
        normalFuTv.setSelected(false);
        revertFuTv.setSelected(true);

        uploadView.setOnClickListener(this);
        saveTv.setOnClickListener(this);

        changeStyleView = findViewById(R.id.change_style_tv);
        changeStyleView.setOnClickListener(this);

        changeFontView = findViewById(R.id.change_font_tv);
        changeFontView.setOnClickListener(this);
        revertFuTv.setOnClickListener(this);
        normalFuTv.setOnClickListener(this);
        changeTextTv.setOnClickListener(this);
        // Starts in editor mode, which also sets the header placeholder when there is no header
        // path.
        exitPreModel();
    }

    private void setImage() {
        RequestOptions options = RequestOptions.circleCropTransform();
        Glide.with(this).asBitmap().load(headerFilePath).apply(options).into(headerIv);
    }

    /**
     * The extras decide orientation, header path and whether to open straight in preview. The
     * history's "edit" reaches the editor here, as the manifest makes it singleTask.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isDaofu = intent.getBooleanExtra("isDaoFu", false);
        headerFilePath = intent.getStringExtra("header_path");

        if (isDaofu) {
            daoFu();
        } else {
            fuBgLl.setRotation(0);
            normalFuTv.setSelected(false);
            revertFuTv.setSelected(true);
        }

        // Re-applies the manager's text, font and background, drawing random ones only if no text
        // is set yet.
        loadDefaultData();

        // Preview is entered after the reset above, so it shows the freshly applied data.
        if (intent.getBooleanExtra("pre_model", false)) {
            showPreModel();
        }

        // A blank path keeps whichever placeholder the current mode set.
        if (!TextUtils.isNullOrBlank(headerFilePath)) {
            setImage();
        }

    }

    private void showPreModel() {
        // Preview shows the upright and upside-down pair and the style and font row, hides text
        // and header editing, and relabels the save button and the title's right button.
        isPreModel = true;
        normalFuTv.setVisibility(View.VISIBLE);
        revertFuTv.setVisibility(View.VISIBLE);
        changeLl.setVisibility(View.VISIBLE);
        changeTextTv.setVisibility(View.INVISIBLE);
        uploadView.setVisibility(View.INVISIBLE);
        setTitle(R.string.new_year_scrolls_preview);
        showTitleRightTv(R.string.complement);
        saveTv.setText(R.string.pre_bt);

        // Without a header, preview shows a default avatar instead of the editor's empty icon.
        if (TextUtils.isNullOrBlank(headerFilePath)) {
            headerIv.setImageResource(R.drawable.default_header);
        }
    }

    private void exitPreModel() {
        isPreModel = false;
        normalFuTv.setVisibility(View.INVISIBLE);
        revertFuTv.setVisibility(View.INVISIBLE);
        changeLl.setVisibility(View.INVISIBLE);
        changeTextTv.setVisibility(View.VISIBLE);
        uploadView.setVisibility(View.VISIBLE);
        if (TextUtils.isNullOrBlank(headerFilePath)) {
            headerIv.setImageResource(R.drawable.new_year_empty_icon);
        }
        setTitle(R.string.new_year_scrolls);
        showTitleRightTv(R.string.my_new_year_scrolls, R.drawable.white_more_icon);
        saveTv.setText(R.string.save_bt);
    }

    @Override
    public void onBack(View view) {
        // The title bar's back goes through onBackPressed, so in preview it also returns to the
        // editor.
        onBackPressed();
    }

    private void loadDefaultData() {
        // A missing current text is taken to mean nothing has been chosen yet, so a random
        // background, text and font are drawn before anything is applied. The font is applied
        // before the texts because setTexts reads the font to size them.
        if (NewYearScrollsManager.getNewYearScrollsManager().getCurrentText() == null) {
            NewYearScrollsManager.getNewYearScrollsManager().getRandomBg();
            NewYearScrollsManager.getNewYearScrollsManager().getRandomText();
            NewYearScrollsManager.getNewYearScrollsManager().getRandomFont();
        }
        setTextFont();
        setTexts();
        setBg();

        tipTv.setText(R.string.bainian);
        fuTv.setText(R.string.fu);
    }

    @Override
    public void clickRightTv(View view) {
        // In preview, save(false) opens the history itself.
        if (isPreModel) {
            save(false);
        } else {
            startActivity(new Intent(this, MyNewYearScrollsActivity.class));
        }
    }

    private void save(boolean share) {
        // Writes the rendered content to a timestamped JPEG in the newyear folder under the app's
        // external files dir and records it in history. It then shares the image when share is
        // true, or opens the history list otherwise. Any exception, from the bitmap save through
        // to starting the next activity, is caught and shown as a save-failure toast.
        Bitmap bitmap = contentRl.getDrawingCache();
        File mFilePath = new File(getExternalFilesDir(null).getAbsolutePath(), "newyear");
        // mkdir creates only this last folder; the directory above it comes from
        // getExternalFilesDir.
        if (!mFilePath.exists()) {
            mFilePath.mkdir();
        }
        try {

            String fileName = (System.currentTimeMillis() + ".jpeg");

            String filePath = mFilePath.getPath() + "/" + fileName;
            FileUtils.saveBitmap(getContext(), bitmap, filePath, fileName);
            // Turning the header's drawing cache off and on again discards its cached bitmap.
            headerIv.setDrawingCacheEnabled(false);
            headerIv.setDrawingCacheEnabled(true);

            SharedPreferences sharedPreferences = getSharedPreferences("my_new_year", MODE_PRIVATE);
            SaveNewYearModel saveNewYearModel = new SaveNewYearModel();
            saveNewYearModel.setText(NewYearScrollsManager.getNewYearScrollsManager().getCurrentText());
            saveNewYearModel.setBg(NewYearScrollsManager.getNewYearScrollsManager().getCurrentBg());
            saveNewYearModel.setFontModel(NewYearScrollsManager.getNewYearScrollsManager().getCurrentFont());
            saveNewYearModel.setDaoFu(isDaofu);
            // Only a non-blank header path is stored; otherwise the record's header stays unset.
            if (!TextUtils.isNullOrBlank(headerFilePath)) {
                saveNewYearModel.setHeaderPath(headerFilePath);
            }
            saveNewYearModel.setResultFilePath(filePath);
            saveNewYearModel.setTime(System.currentTimeMillis());

            // History is one JSON array under the my_new_year key of the my_new_year preferences
            // file, newest first.
            String saveStr = sharedPreferences.getString("my_new_year", "");
            List<SaveNewYearModel> saveNewYearModels = null;
            if (TextUtils.isNullOrBlank(saveStr)) {
                saveNewYearModels = new ArrayList<>();
                saveNewYearModels.add(saveNewYearModel);
            } else {
                saveNewYearModels = new Gson().fromJson(saveStr, new TypeToken<ArrayList<SaveNewYearModel>>() {
                }.getType());
                // At 100 or more entries the last, oldest one is dropped before the new one goes
                // in at index 0. For example, 100 entries become 99 and then 100 again.
                if (saveNewYearModels.size() >= 100) {
                    saveNewYearModels.remove(saveNewYearModels.size() - 1);
                }
                saveNewYearModels.add(0, saveNewYearModel);
            }
            // commit writes synchronously, before the chooser or the history screen is started.
            sharedPreferences.edit().putString("my_new_year", new Gson().toJson(saveNewYearModels)).commit();

            if (share) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // From Android N on, a file URI cannot be passed to another app, so a FileProvider
                // content URI is used; older versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.lanlevio.tools.fileProvider", new File(filePath)));
                    intent.setType("image/*");
                } else {
                    Uri uri = Uri.fromFile(new File(filePath));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/*");
                }
                startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
            } else {
                startActivity(new Intent(this, MyNewYearScrollsActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(this, getString(R.string.save_fail));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Request codes are 3 for background, 2 for text and 5 for the photo picker, and
        // onActivityResult branches on each.
        switch (v.getId()) {
            case R.id.change_font_tv:
                showFontStyleDialog();
                break;
            case R.id.change_style_tv:
                startActivityForResult(new Intent(this, ChangeBgActivity.class), 3);
                break;
            case R.id.change_text_tv:
                startActivityForResult(new Intent(this, ChangeTextActivity.class), 2);
                break;
            case R.id.dao_fu_tv:
                // The guard means a tap on the state already in place does nothing.
                if (!isDaofu) {
                    isDaofu = true;
                    daoFu();
                }
                break;
            case R.id.normal_fu_tv:

                if (isDaofu) {
                    isDaofu = false;
                    fuBgLl.setRotation(0);
                    normalFuTv.setSelected(false);
                    revertFuTv.setSelected(true);
                }
                break;
            case R.id.save_tv:
                // In the editor the save button only enters preview; the real save and share
                // happen on the next press, in preview.
                if (isPreModel) {
                    UmengUtils.track("click_new_year_save_share");
                    save(true);
                } else {
                    UmengUtils.track("click_new_year_create");
                    showPreModel();
                }
                break;
            case R.id.up_load: {
                // Storage permission is requested first, and a denial does nothing. The picker
                // then allows a single photo with no camera entry.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    PhotoPickerIntent intent = new PhotoPickerIntent(NewYearActivity.this);
                                    intent.setMaxTotal(1);
                                    intent.setSelectModel(SelectModel.SINGLE);
                                    intent.setShowCarema(false);
                                    startActivityForResult(intent, 5);
                                }
                            }
                        });
            }
            break;
        }
    }

    /**
     * Turns the fu background upside down and flips the selection pair; it does not set isDaofu,
     * so each caller sets it itself.
     */
    private void daoFu() {
        fuBgLl.setRotation(180);
        normalFuTv.setSelected(true);
        revertFuTv.setSelected(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, crop, text or background screen returns here, leaving the current
        // state as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 5) {
            // The picker's single choice comes back as the first entry of select_result.
            List<String> paths = data.getStringArrayListExtra("select_result");
            Intent intent = new Intent("com.android.camera.action.CROP"); //打开系统自带的裁剪图片的intent
            clipFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), System.currentTimeMillis() + ".jpg");
            // The picked file becomes a content URI for the system crop action. It is cropped 1:1
            // as a JPEG and written to clipFile through the FileProvider, with read and write
            // grants for the crop app.
            intent.setDataAndType(FileUtils.getImageContentUri(this, new File(paths.get(0))), "image/*");
            intent.putExtra("crop", "true");
            //output 是存放裁剪内容的地方
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.lanlevio.tools.fileProvider", clipFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, 12);
        } else if (requestCode == 12) {
            // The crop result carries no data because return-data is false, so the path comes from
            // clipFile.
            headerFilePath = clipFile.getPath();
            setImage();
        } else if (requestCode == 2) {
            setTexts();
        } else if (requestCode == 3) {
            setBg();
        }
    }

    @Override
    public void onBackPressed() {
        // In preview, back returns to the editor instead of closing the activity.
        if (isPreModel) {
            exitPreModel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Font that was current when the dialog opened, kept for rollback. It is set to null after
     * confirm or after a rollback, so the cancel path restores it at most once.
     */
    FontModel preFont;

    private void showFontStyleDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_font_style_layout, null, false);
        bottomSheetDialog.setContentView(dialogView);

        final WheelView wheelView = dialogView.findViewById(R.id.wheelview);

        preFont = NewYearScrollsManager.getNewYearScrollsManager().getCurrentFont();

        // The wheel starts at the current font's index in the manager's list; indexOf gives -1
        // when the font is not found.
        int position = NewYearScrollsManager.getNewYearScrollsManager().getFontModels().indexOf(preFont);

        WheelView.WheelViewStyle wheelStyle = new WheelView.WheelViewStyle();
        wheelStyle.textSize = 14;
        wheelStyle.textColor = Color.parseColor("#FF93979A");
        wheelStyle.selectedTextColor = Color.parseColor("#FF3478F6");
        wheelView.setSelection(position);
        wheelView.setStyle(wheelStyle);
        wheelView.setWheelSize(3);
        wheelView.setWheelAdapter(new ArrayWheelAdapter(this));
        Handler handler = new Handler();

        // The listener is attached 400 ms after the dialog is built, so selection events raised
        // while the wheel is styled and filled are not heard and do not replace the current font.
        // Each later selection sets the font from the wheel's current position and redraws the
        // texts at once as a live preview.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, Object o) {
                        NewYearScrollsManager.getNewYearScrollsManager().setCurrentFont(NewYearScrollsManager.getNewYearScrollsManager().getFontModels().get(wheelView.getCurrentPosition()));
                        showPreFont();
                    }
                });
            }
        }, 400);


        //设置皮肤
        wheelView.setSkin(WheelView.Skin.None);


        List<CharSequence> data = new ArrayList<>();

        for (FontModel fontModel : NewYearScrollsManager.getNewYearScrollsManager().getFontModels()) {
            // Display names lose every occurrence of ttf, so a name like Kai.ttf shows as "Kai."
            // with its dot.
            data.add(fontModel.getName().replace("ttf", ""));
        }

        wheelView.setWheelData(data);

        // Cancel dismisses the dialog and puts back the font from before it opened.
        dialogView.findViewById(R.id.cancel_bt).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            if (preFont != null) {
                NewYearScrollsManager.getNewYearScrollsManager().setCurrentFont(preFont);
                showPreFont();
                preFont = null;
            }

        });
        // Confirm keeps the font the wheel already applied and clears the rollback value.
        dialogView.findViewById(R.id.confirm_bt).setOnClickListener(v -> {
            preFont = null;
            bottomSheetDialog.dismiss();
        });
        // The back key rolls back as the cancel button does.
        bottomSheetDialog.setOnCancelListener(dialog -> dialogView.findViewById(R.id.cancel_bt).performClick());


        bottomSheetDialog.show();
    }

    private void setTextFont() {
        // Loads the current font's file and applies it to every text in the content, the watermark
        // included; with no current font the typefaces stay as they are.
        FontModel fontModel = NewYearScrollsManager.getNewYearScrollsManager().getCurrentFont();
        if (fontModel != null) {
            Typeface typeface = Typeface.createFromFile(fontModel.getPath());
            topTv.setTypeface(typeface);
            leftView.setTypeface(typeface);
            rightView.setTypeface(typeface);
            tipTv.setTypeface(typeface);
            fuTv.setTypeface(typeface);
            waterTv.setTypeface(typeface);
        }
    }

    /**
     * Applies the current font with the texts' sizes for it.
     */
    private void showPreFont() {
        setTextFont();
        setTexts();
    }

    private void setBg() {
        // Each part gets its own drawable from the current background model; tipTv and waterTv
        // keep their own colours.
        NewYearScrollBgModel bgModel = NewYearScrollsManager.getNewYearScrollsManager().getCurrentBg();
        topLl.setBackgroundResource(bgModel.getTopBg());
        leftView.setBackgroundResource(bgModel.getLeftBg());
        rightView.setBackgroundResource(bgModel.getRightBg());
        fuBgLl.setBackgroundResource(bgModel.getFuBg());
        // The style's text colour, as the style list shows it.
        int color = Color.parseColor(bgModel.getColor());
        topTv.setTextColor(color);
        leftView.setTextColor(color);
        rightView.setTextColor(color);
        fuTv.setTextColor(color);
    }

    private void setTexts() {
        NewYearScrollTextModel textModel = NewYearScrollsManager.getNewYearScrollsManager().getCurrentText();
        FontModel fontModel = NewYearScrollsManager.getNewYearScrollsManager().getCurrentFont();
        // No font at all sizes the texts as a font without a bump.
        String fontName = fontModel == null ? "" : fontModel.getName();
        // Sizes are worked out in pixels from a 26 dp base, plus a bump of 4, 2, 8 or 7 dp for the
        // listed font files.
        int textSize = DensityUtil.dp2px(26);
        if ("鸿雷板书简体.ttf".equals(fontName) || "庞门正道粗书体.ttf".equals(fontName)) {
            textSize += DensityUtil.dp2px(4);
        } else if ("胡晓波真帅体.ttf".equals(fontName) || "庞门正道真贵楷体.ttf".equals(fontName)) {
            textSize += DensityUtil.dp2px(2);
        } else if ("胡晓波骚包体.ttf".equals(fontName)) {
            textSize += DensityUtil.dp2px(8);
        } else if ("演示春风楷.ttf".equals(fontName) || "演示夏行楷.ttf".equals(fontName)) {
            textSize += DensityUtil.dp2px(7);
        } else if ("演示秋鸿楷.ttf".equals(fontName)) {
            textSize += DensityUtil.dp2px(7);
        }
        // The top, tip and fu texts are converted back through px2dp, and TextView.setTextSize
        // reads that value as sp; the side views get the pixel value. For example, if dp2px
        // multiplies by a 2.0 density, a font with the 8 dp bump gives 52 + 16 = 68 px, so the top
        // is 34, the tip 23 and the fu 50.
        topTv.setText(textModel.getTopText());
        topTv.setTextSize(DensityUtil.px2dp(textSize));
        leftView.setText(textModel.getLeftText());
        leftView.setTextSize(textSize);
        rightView.setText(textModel.getRightText());
        rightView.setTextSize(textSize);
        tipTv.setTextSize(DensityUtil.px2dp(textSize) - 11);
        fuTv.setTextSize(DensityUtil.px2dp(textSize) + 16);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is reached through a static accessor, so its state is not tied to this
        // activity; destory is called on it after the base class teardown.
        NewYearScrollsManager.getNewYearScrollsManager().destory();
    }
}
