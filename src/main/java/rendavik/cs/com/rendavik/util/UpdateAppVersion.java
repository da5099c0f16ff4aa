/*
 * Starts an APK download through the system DownloadManager into the public Downloads directory
 * and records its id in SharedPreferences. downNewApk first derives apkName from the URL and
 * deletes any file of that name in Downloads. It then enqueues the request and saves the returned
 * id, so the id outlives this object.
 */
package rendavik.cs.com.rendavik.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import rendavik.cs.com.rendavik.common.Constants;

import java.io.File;
import java.util.Random;

public class UpdateAppVersion {

    private final String TAG = "UpdateAppVersion";
    /**
     * Set on each valid call and kept between calls; if a php URL has no part containing "url",
     * the previous value (initially empty) is used for the delete check.
     */
    String apkName = "";

    public UpdateAppVersion(Context context) {
        this.context = context;
    }

    private long downloadId;

    private Context context;

    public void downNewApk(String downUrl) {
        L.e(TAG, "downUrl:" + downUrl);
        if (!TextUtils.isEmpty(downUrl) && downUrl.contains("http")) {
            try {
                if (downUrl.contains("php")) {
                    String[] params = downUrl.split("&");
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].contains("url")) {
                            if (params[i].contains("http")) {
                                apkName = params[i].split("/")[
                                        params[i].split("/").length - 1];
                            } else if (params[i].contains("url")) {
                                apkName = params[i].split("/")[
                                        params[i].split("/").length - 1];
                            }
                        }
                    }
                } else {
                    apkName = downUrl.split("/")[downUrl.split("/").length - 1];
                }
            } catch (Exception ex) {
                Log.e(TAG, "游戏下载出错");
                Random ran = new Random();
                int i = ran.nextInt(100);
                apkName = i + "9377" + ".apk";
            }

            String dirPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File file = new File(dirPath, apkName);
            if (file.exists()) {
                file.delete();
                Log.e(TAG, "存在文件");
            } else {
                Log.e(TAG, "不存在文件");
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(downUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // The destination name is cut from the full URL after its last "/", independent of
            // apkName.
            String fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    fileName);

            request.setDescription("下载新版本");

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");

            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);

            // enqueue returns at once; the system service performs the download and shows a
            // notification that stays after completion.
            downloadId = downloadManager.enqueue(request);
            Toast.makeText(context, "正在后台下载新版本", Toast.LENGTH_LONG).show();
            // Mode 0 is private, and commit writes the id synchronously under the Constants keys
            // before the method returns.
            SharedPreferences sPreferences = context.getSharedPreferences(Constants.SAVE_APP_DOWNLOAD_REF, 0);
            sPreferences.edit().putLong(Constants.SAVE_APP_REF, downloadId).commit();
        } else {
            Toast.makeText(context, "下载链接有问题", Toast.LENGTH_LONG).show();
        }
    }
}
