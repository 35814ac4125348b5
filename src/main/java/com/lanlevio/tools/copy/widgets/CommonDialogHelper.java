/*
 * Builds and shows a two-button modal dialog from values gathered through chained setters, each of
 * which stores one field and returns the same helper. showDialog reads those fields to inflate the
 * layout, fill or hide the title and description, style the confirm button and wire both buttons
 * to the optional ActionListener, which is read from the field at click time.
 */
package com.lanlevio.tools.copy.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.tools.R;

/**
 * Construct a common dialog for different kinds
 */
public class CommonDialogHelper {
    String title;
    CharSequence desc;
    String okText;
    String cancelText;
    /**
     * Defaults to true, so the back key dismisses the dialog unless setCancelAble(false) is
     * called; touching outside never dismisses it.
     */
    boolean cancelAble = true;
    /**
     * Zero means unset, so a color value of 0 can never be applied through setConfirmBtBg(int).
     */
    int confirmBtBgColor;
    Drawable btDrawable;
    ActionListener listener;


    public CommonDialogHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialogHelper setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    /**
     * Keeps span objects intact, so links built beforehand stay clickable once the movement method
     * is set in showDialog.
     */
    public CommonDialogHelper setDesc(Spanned desc) {
        this.desc = desc;
        return this;
    }

    public CommonDialogHelper setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CommonDialogHelper setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
        return this;
    }

    public CommonDialogHelper setConfirmBtBg(int confirmBtBg) {
        this.confirmBtBgColor = confirmBtBg;
        return this;
    }

    public CommonDialogHelper setConfirmBtBg(Drawable drawable) {
        this.btDrawable = drawable;
        return this;
    }

    public CommonDialogHelper setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    public CommonDialogHelper setClickAction(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void showDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.common_dialog_layout, null, false);
        dialog.setContentView(dialogLayout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelAble);
        TextView titleTv = dialogLayout.findViewById(R.id.title_tv);
        TextView descTv = dialogLayout.findViewById(R.id.desc_tv);
        TextView cancelBt = dialogLayout.findViewById(R.id.cancel_button);
        TextView okBt = dialogLayout.findViewById(R.id.confirm_button);
        // A null or empty title hides the view with GONE, so it takes no layout space.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(desc)) {
            //在调用该方法之前调用Html.fromHtml(uri)
            descTv.setText(desc);
            // Without LinkMovementMethod, URL spans in the description would render but not
            // respond to taps.
            descTv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            descTv.setVisibility(View.GONE);
        }
        // An empty or null label leaves the button text defined in the layout.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelBt.setText(cancelText);
        }
        if (!TextUtils.isEmpty(okText)) {
            okBt.setText(okText);
        }
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button still dismisses the dialog.
                if(listener!=null) {
                    listener.clickCancel();
                }
                dialog.dismiss();
            }
        });
        // A nonzero color wins over a drawable; if both were set, only the color is applied.
        if (confirmBtBgColor != 0) {
            okBt.setBackgroundColor(confirmBtBgColor);
        } else if(btDrawable!=null){
            okBt.setBackground(btDrawable);
        }
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.clickOk();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each callback runs before the dialog is dismissed.
     */
    public  interface ActionListener{
        public void clickOk();
        public void clickCancel();
    }

}
