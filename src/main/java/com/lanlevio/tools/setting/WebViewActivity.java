/*
 * Shows a web page in a WebView with JavaScript enabled, under a title given as a string resource
 * id. Callers use startWeb, which puts the title id and the URL into intent extras under "title"
 * and "url"; onCreate reads those same keys back.
 */
package com.lanlevio.tools.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;

public class WebViewActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_layout);

        // A missing "title" extra yields 0, and that value is passed straight to setTitle.
        int title = getIntent().getIntExtra("title",0);
        String url = getIntent().getStringExtra("url");

        showBack();
        setTitle(title);

        WebView webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);

    }
    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static void startWeb(Context context, int title,String url){
        Intent intent = new Intent(context,WebViewActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }
}
