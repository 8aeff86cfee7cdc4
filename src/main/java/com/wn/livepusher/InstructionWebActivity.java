/*
 * Shows a help page in a WebView behind a close button, keeps every link opened inside that
 * WebView and shows a loading indicator while each page loads.
 */
package com.wn.livepusher;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bridatix.common.util.LoadingUtil;
import com.wn.chanf.mvp.BaseActivity;
import com.wn.cutvideo.R;

public class InstructionWebActivity extends BaseActivity {

    private LoadingUtil loadingUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_instruction_web);

        ((ImageView) findViewById(R.id.instructions_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.wv_webview);
        webView.loadUrl("http://docs.example/pages/course/courseLists?hidebar=1");//设置地址
        webView.getSettings().setJavaScriptEnabled(true);
        // Shown before the client is attached; the null check in showLoading keeps the later
        // onPageStarted call from creating a second indicator.
        showLoading();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//用webview打开
                view.loadUrl(url);
                // Returning true after loading the URL here keeps navigation in this WebView
                // instead of handing it to another app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }
        });
    }

    /**
     * Creates and shows at most one indicator at a time; hideLoading clears the field so the next
     * page start builds a fresh one.
     */
    private void showLoading() {
        if (loadingUtil == null) {
            loadingUtil = new LoadingUtil(this);
            loadingUtil.show();
        }
    }

    private void hideLoading() {
        if (loadingUtil != null) {
            loadingUtil.hide();
            loadingUtil = null;
        }
    }
}
