/*
 * Shows the page named by the url extra in a web view inside the app. Two int extras can force
 * landscape and hide the title bar, the cancel view closes the page, and the web view is destroyed
 * with the activity.
 */
package rendavik.cs.com.rendavik;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import rendavik.cs.com.rendavik.util.WebViewUtils;

/**
 * 在应用内打开链接：forceLandscape 为 1 时横屏，hideTitle 为 1 时不显示标题栏。
 */
public class JumpWebViewActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("forceLandscape", 0) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.webview_layout);
        // Both extras default to 0 when absent, so by default the orientation is left as is and
        // the title bar shows.
        if (getIntent().getIntExtra("hideTitle", 0) == 1) {
            findViewById(R.id.rl_cancel).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        WebViewUtils.getIntance().webviewSetting(webView, this);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
