/*
 * Shows the privacy policy in a WebView, choosing the Chinese or English policy page from the
 * device locale's country. The title bar's left button closes the screen, and its other buttons do
 * nothing.
 */
package com.telvovel.qutigerlink.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.custom.CustomTitleBar;

public class PrivacyActivity extends Activity{
    private CustomTitleBar customTitleBar;
    private WebView privacyWV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        MyApplication.setStatusBar(PrivacyActivity.this);
        initView();
        initData();
    }
    private void initView() {
        customTitleBar= (CustomTitleBar)findViewById(R.id.ctb_privacy);
        privacyWV = (WebView)findViewById(R.id.wv_privacy);
        customTitleBar.setOnTitleClickListener(titleOnClickListener);
    }

    private void initData() {
        // The choice uses the country, not the language, so zh_CN gets the Chinese page while
        // zh_TW (country "TW") or any other region gets the English one.
        String localeCountry = getResources().getConfiguration().locale.getCountry();
        String url;
        if(localeCountry.equals("CN")){
            url = Paths.privacyUrlCN;
        }else {
            url = Paths.privacyUrlEN;
        }
        // Setting a WebViewClient keeps page loads and followed links inside this WebView instead
        // of handing them to an external browser; each override only calls super.
        privacyWV.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default returns false, so every link the user taps opens inside this
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Loading happens once in onCreate, so the language picked is the one active when the
        // screen opens.
        privacyWV.loadUrl(url);
    }
    /**
     * Only the left click has an action, finishing the activity; middle and right clicks are left
     * empty.
     */
    CustomTitleBar.TitleOnClickListener titleOnClickListener= new CustomTitleBar.TitleOnClickListener() {
        @Override
        public void onLeftClick() {
            handleLeftBtn();
        }

        @Override
        public void onMiddleClick() {

        }

        @Override
        public void onRightClick() {
        }
    };

    /**
     * 处理左按钮
     */
    private void handleLeftBtn() {
        finish();
    }
}
