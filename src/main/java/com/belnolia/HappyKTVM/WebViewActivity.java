/*
 * Opens the page named by the "url" extra in a JavaScript-enabled WebView under the "title" extra,
 * with a progress bar and an optional buy button that leads to OrderActivity. Every load, both the
 * first one and each link the page follows, goes through loadUrl, which posts PROGRESS_SHOW to
 * m_Handler. The handler then loads the URL and resets the bar, while the chrome client sends
 * progress updates back through the same handler until 100 hides the bar. Back steps through the
 * WebView history before finishing.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewActivity extends Activity {

    static final private String TAG = "WebViewActivity";

    /**
     * Message codes for m_Handler: load the page and show the bar, hide the bar, and set its value
     * from arg1.
     */
    private static final int PROGRESS_SHOW = 1;
    private static final int PROGRESS_HIDE = 2;
    private static final int PROGRESS_CHANGED = 3;

    private ProgressBar m_Progress;
    private WebView m_WebView;
    private TextView m_TitleView;
    /**
     * The "type" extra; "coin" and "vip" show the buy button and choose the order type.
     */
    private String m_RightTopCornerType;


    /**
     * handler 用来处理页面显示、更新进度条事件
     */
    private Handler m_Handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PROGRESS_SHOW:
                // WebView calls must run on the UI thread, which is why loadUrl posts here instead
                // of loading the page itself.
                m_WebView.loadUrl((String) msg.obj);
                m_Progress.setProgress(0);
                m_Progress.setVisibility(View.VISIBLE);
                break;
            case PROGRESS_HIDE:
                m_Progress.setVisibility(View.GONE);
                break;
            case PROGRESS_CHANGED:
                int progress = msg.arg1;
                m_Progress.setProgress(progress);
                break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        initViews();
        initData();
    }

    private void initRightTopCornerView() {
        View buyView = findViewById(R.id.webview_buy);
        // With no type the button is hidden; an unrecognised type leaves the visibility set by the
        // layout.
        if (m_RightTopCornerType == null){
            buyView.setVisibility(View.GONE);
        }else if("coin".equals(m_RightTopCornerType) || "vip".equals(m_RightTopCornerType)) {
            buyView.setVisibility(View.VISIBLE);
        }
    }
    
    private void initViews() {

        m_Progress = (ProgressBar) findViewById(R.id.webview_progress);
        m_WebView = (WebView) findViewById(R.id.webview);
        m_TitleView = (TextView) findViewById(R.id.textView_webview_title);
        WebSettings settings = m_WebView.getSettings();
        settings.setJavaScriptEnabled(true);

        m_WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        m_WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrl(url);
                return true;
            }
        });
        m_WebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any other value is passed in arg1 and set on the bar.
                if (100 == newProgress) {
                    m_Handler.sendEmptyMessage(PROGRESS_HIDE);
                } else {
                    Message msg = m_Handler.obtainMessage(PROGRESS_CHANGED,
                            newProgress, 0);
                    m_Handler.sendMessage(msg);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    private void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        m_RightTopCornerType = intent.getStringExtra("type");
        m_TitleView.setText(title); //设置title
        
        // Must come after "type" is read, because the button's visibility depends on it.
        initRightTopCornerView();
        
        loadUrl(url); //加载url
    }

    /**
     * Does not touch the WebView: a short-lived thread posts the URL to m_Handler, which performs
     * the load.
     */
    private void loadUrl(final String url) {
        Log.d(TAG, "----->loadUrl: url=" + url);
        new Thread() {
            @Override
            public void run() {
                Message msg = m_Handler.obtainMessage();
                msg.what = PROGRESS_SHOW;
                msg.obj = url;
                m_Handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one step back in the page history while there is one, and closes the activity
        // only when none is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && m_WebView.canGoBack()) {
            System.out.println("test onKeyDown-->1");
            m_WebView.goBack();
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击事件
     * 
     * @param v
     */
    public void clickButton(View v) {
        // Return closes the page. The buy button opens OrderActivity with orderType 2 for "coin"
        // and 1 for "vip", and does nothing for other types.
        switch (v.getId()) {
        case R.id.imageView_webview_return:
            finish();
            break;
        case R.id.webview_buy:
            if ("coin".equals(m_RightTopCornerType)) {
                // 充值
                Intent payCoin = new Intent(this, OrderActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("orderType", 2);

                payCoin.putExtras(bundle);
                startActivity(payCoin);
            } else if ("vip".equals(m_RightTopCornerType)) {
                Intent payVip = new Intent(this, OrderActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("orderType", 1);

                payVip.putExtras(bundle);
                startActivity(payVip);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
