/*
 * Checks a game package link, toasts the outcome, and starts the download through UpdateNewVersion
 * with a main-thread handler.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import rendavik.cs.com.rendavik.util.UpdateNewVersion;

/**
 * 没有装游戏时下载游戏安装包，并显示下载进度。
 */
public class CSDownloadGame {
    private final Activity mActivity;

    public CSDownloadGame(Activity activity) {
        this.mActivity = activity;
    }

    public void getGameUrl(String gameurl) {
        // The check is a prefix test, so http and https links both pass, while empty values and
        // other schemes stop here.
        if (TextUtils.isEmpty(gameurl) || !gameurl.startsWith("http")) {
            Toast.makeText(mActivity, "下载链接有问题", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(mActivity, "正在下载", Toast.LENGTH_LONG).show();
        new UpdateNewVersion(mActivity, new Handler(Looper.getMainLooper())).downNewApk(gameurl);
    }
}
