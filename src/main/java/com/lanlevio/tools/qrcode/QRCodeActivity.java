/*
 * Screen where the user types the text to encode as a QR code. Half a second after creation it
 * toggles the soft keyboard so typing can start without a tap. The confirm button trims the input
 * and shows a toast if nothing is left. Otherwise it opens QrPreActivity with the text in the
 * "data" extra and closes this screen. The title's right button opens QrHistoryActivity.
 */
package com.lanlevio.tools.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.transfer.core.utils.ToastUtils;

public class QRCodeActivity extends BaseActivity {

    EditText editText;

    TextView confirmTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_layout);
        showBack();
        setTitle(R.string.qr_create);
        showTitleRightTv(R.string.qr_history,R.drawable.white_more_icon);

        editText = findViewById(R.id.input);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard only if it is hidden when the 500 ms delay ends; if
        // it is already visible, this call hides it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 500);

        confirmTv = findViewById(R.id.confirm_tv);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input made only of spaces trims to "" and is rejected the same way as empty
                // input.
                String str = editText.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    ToastUtils.show(QRCodeActivity.this, getString(R.string.input_not_empty));
                    return;
                }
                startActivity(new Intent(QRCodeActivity.this, QrPreActivity.class).putExtra("data", str));
                // Finishing here means pressing back in the preview skips this form.
                finish();
            }
        });
    }

    @Override
    public void clickRightTv(View v) {
        startActivity(new Intent(this,QrHistoryActivity.class));
    }
}
