/*
 * Handles the download manager's completion broadcast. Only when the finished download id matches
 * the id saved in preferences does it pass the id and version to InstallApkCenter, close the
 * update dialog and start installing. A static helper maps a download Uri to a local File.
 */
package rendavik.cs.com.rendavik;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.InstallApkCenter;

import java.io.File;

/**
 * 下载完成的广播：是 UpdateAppVersion 下载的新版本时，把下载id和版本号交给 InstallApkCenter 并安装。
 */
public class UpdateBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdateBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // -1 is the fallback for both the extra and the saved id, so a broadcast without an id
        // returns here even when no id was saved.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        long appRef = context.getSharedPreferences(Constants.SAVE_APP_DOWNLOAD_REF, 0).getLong(Constants.SAVE_APP_REF, -1);
        Log.e(TAG, "download complete " + id + ", app download " + appRef);
        if (id == -1 || id != appRef) {
            return;
        }
        InstallApkCenter center = InstallApkCenter.getInstance();
        center.setFinalDwonloadID(id);
        center.setSharePreDwonloadVersionCode(center.tempSaveVersionCode);
        center.dismissUpdateDialog();
        // Installing goes on only when requestInstallPermission returns true; otherwise the
        // receiver stops here.
        if (center.requestInstallPermission()) {
            center.installApk(context);
        }
    }

    /**
     * 下载得到的 Uri 对应的本地文件：file 直接取路径，下载管理的 content 按下载id查本地路径。
     */
    public static File getFileFromUri(Uri uri, Context context) {
        // For a content Uri the download id is the Uri's last path segment, and the row's local
        // Uri replaces the Uri; if no row is found, the content Uri's own path is used.
        if ("content".equals(uri.getScheme())) {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(ContentUris.parseId(uri)));
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    uri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)));
                }
            } finally {
                // Closing in finally also covers the case where getColumnIndexOrThrow throws.
                if (cursor != null) cursor.close();
            }
        }
        return new File(uri.getPath());
    }
}
