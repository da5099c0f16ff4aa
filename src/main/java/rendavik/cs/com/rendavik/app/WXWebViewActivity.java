package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.util.L;

import java.util.HashMap;
import java.util.Map;

public class WXWebViewActivity extends Activity implements View.OnClickListener{
    private WebView webView;
    private Button btn;
    private String url;
    private TextView tvCancel;
    private RelativeLayout rlCancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        rlCancel = findViewById(R.id.rl_cancel);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);

        webView = findViewById(R.id.webview);
        url = getIntent().getStringExtra("url");
        // contains matches the prefix anywhere in the URL, not only at its start.
        if (url.contains("https://admin.qidian.qq.com/template/blue/wpa/link.html?")){
            rlCancel.setVisibility(View.VISIBLE);
        }else {
            rlCancel.setVisibility(View.GONE);
        }

        //设置referer
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The header key is the lowercase "referer", and its value is whatever the starting intent
        // supplied.
        extraHeaders.put("referer", getIntent().getStringExtra("referer"));
        L.e("tag","获取加载url:" + url);
        // Settings are applied before loadUrl so JavaScript and DOM storage are already on for the
        // first page.
        webviewSetting();
        webView.loadUrl(url, extraHeaders);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // finish() only marks the activity to close, so the startActivity call that
                // follows still runs from this context. If no app handles the link, a toast asks
                // the user to install WeChat.
                if (url.startsWith("weixin://wap/pay?")) {
                    finish();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WXWebViewActivity.this, "请安装微信客户端", Toast.LENGTH_LONG).show();
                    }
                }
                // other http(s) pages of the pay flow load here; other schemes are dropped
                return !url.startsWith("http");
            }
        });
    }

    /**
     * Tunes the shared WebView: JavaScript, DOM storage, file access, zoom controls, app cache,
     * geolocation and automatic window.open. On API 17 and later, media may play without a user
     * gesture.
     */
    public void webviewSetting() {
        // WebSettings 类
        WebSettings settings = webView.getSettings();
        // 是否支持js
        settings.setJavaScriptEnabled(true);
        //开启本地存储
        settings.setDomStorageEnabled(true);
        //允许webview访问本地文件 读取文件操作
        settings.setAllowFileAccess(true);
        // 显示控制按钮
        settings.setBuiltInZoomControls(true);
        //设置本地缓存
        settings.setAppCacheEnabled(true);
        //默认val为LOAD_DEFAULT
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置启用地理定位
        settings.setGeolocationEnabled(true);
        //设置js层调用window.open()方法是否打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 较低版本屏蔽
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //屏蔽设置使用户手动点击才能播放
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Only tv_cancel registers this listener, so any other id is ignored.
        if (view.getId() == R.id.tv_cancel) {
            finish();
        }
    }
}
