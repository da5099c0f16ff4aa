/*
 * Keeps one shared instance that remembers the current Activity and drives an in-app APK update.
 * It shows the update and download-finished dialogs, stores the pending download's DownloadManager
 * id and version through SharedPreferenceUtil, and installs that download. init must be called
 * with an Activity before the dialog, permission and install steps, since they all build on
 * mActivity; release drops it again. On API 26+ requestInstallPermission may open the settings
 * screen, and onActivityResult then calls installApk if the grant is now present.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import rendavik.cs.com.rendavik.UpdateBroadcastReceiver;
import rendavik.cs.com.rendavik.app.CSDownFinishDialog;
import rendavik.cs.com.rendavik.app.CSUpdateDialog;
import rendavik.cs.com.rendavik.common.Constants;

import java.io.File;

public class InstallApkCenter {
    /**
     * getClass().toString() yields the full class name with a "class " prefix, and that text is
     * the log tag.
     */
    private final String TAG = getClass().toString();

    private String sharePreDwonloadName = "sharePreDwonloadName";
    private String sharePreDwonloadVersionCode = "sharePreDwonloadVersionCode";


    private Activity mActivity;
    public String tempSaveVersionCode = "";
    public int mType = 0;


    private CSUpdateDialog updateDialog = null;

    private static InstallApkCenter instance;

    /**
     * Creates the instance lazily, with a second null check inside the lock so two threads that
     * both pass the first check still build only one.
     */
    public static InstallApkCenter getInstance() {
        if (instance == null) {
            synchronized (InstallApkCenter.class) {
                if (instance == null) {
                    instance = new InstallApkCenter();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * The closing screen lets go of itself and its dialog, unless a newer screen has called init.
     */
    public void release(Activity activity) {
        if (mActivity == activity) {
            mActivity = null;
            updateDialog = null;
        }
    }

    /**
     * Returns 0 when no download id was stored, and installApk treats 0 as nothing to install.
     * While SharedPreferenceUtil.useMMKV is true the context is not read, so this works even
     * before init.
     */
    public long getFinalDwonloadID() {
        return (long) SharedPreferenceUtil.getPreference(mActivity,
                sharePreDwonloadName, 0L);
    }

    public void setFinalDwonloadID(long dwonloadID) {
        SharedPreferenceUtil.savePreference(mActivity, sharePreDwonloadName, dwonloadID);
    }

    public String getSharePreDwonloadVersionCode() {
        return (String) SharedPreferenceUtil.getPreference(mActivity,
                sharePreDwonloadVersionCode, "");
    }

    public void setSharePreDwonloadVersionCode(String versionCode) {
        SharedPreferenceUtil.savePreference(mActivity, sharePreDwonloadVersionCode, versionCode);
    }

    /**
     * Keeps the new dialog in updateDialog so dismissUpdateDialog can close it later; a second
     * call replaces the reference, so only the newest dialog stays reachable.
     */
    public void jumpCSUpdateDialog(String remark, String url, int type) {
        updateDialog = new CSUpdateDialog(mActivity, remark, url, type);
        updateDialog.show();

    }

    public void dismissUpdateDialog() {
        // Any Throwable from dismiss is swallowed, and updateDialog keeps its reference
        // afterwards.
        if (updateDialog != null) {
            try {
                updateDialog.dismiss();
            } catch (Throwable e) {
            }
        }
    }

    public void jumpDownFinishDialog() {
        new CSDownFinishDialog(mActivity).show();
    }

    /**
     * Resets both stored values to their defaults, 0 and the empty string, so getFinalDwonloadID
     * reports no pending download afterwards.
     */
    public void cleanSaveData() {
        Log.v(TAG, "cleanSaveData");
        setFinalDwonloadID(0);
        setSharePreDwonloadVersionCode("");
    }

    /**
     * 获取未知来源安装权限
     */
    public boolean requestInstallPermission() {
        // Below API 26 there is no per-app unknown-sources grant, so this returns true. It returns
        // false only after opening the settings screen, and the outcome arrives through
        // onActivityResult, or with no screen to ask from: the next start offers the install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mActivity == null) {
                return false;
            }
            if (!mActivity.getPackageManager().canRequestPackageInstalls()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                // The package: URI points the settings screen at this app's own unknown-sources
                // switch.
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                mActivity.startActivityForResult(intent, Constants.REQUEST_INSTALL_PERMISSION);
                return false;
            }
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The request and result codes are not read; the grant is checked again directly, so a
            // user who backs out without turning it on gets the toast. Route only the
            // install-permission result here, and mActivity must still be set on API 26+.
            if (mActivity.getPackageManager().canRequestPackageInstalls()) {
                Log.v(TAG, "REQUEST_INSTALL_PERMISSION success");
                installApk(mActivity);
            } else {
                Toast.makeText(mActivity, "未授权安装未知应用，请授权后再尝试", Toast.LENGTH_SHORT).show();
            }
        }
    }


    public void installApk(Context context) {
        try {
            // The stored download id is the only link to the file; it is 0 when none was saved or
            // after cleanSaveData.
            long downloadId = getFinalDwonloadID();

            Log.e(TAG, "installApk " + downloadId);

            if (downloadId == 0) {
                Log.e(TAG, "finalDwonloadID= 0");
                return;
            }

            DownloadManager dManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);

            // 设置intent的Action属性
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri fileUri = dManager.getUriForDownloadedFile(downloadId);

            // NEW_TASK is needed because context may not be an Activity, for example an
            // application or receiver context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File downloadedFile = UpdateBroadcastReceiver.getFileFromUri(fileUri, context);

            // If the downloaded file is gone, the saved id and version are cleared, so later calls
            // return at the zero check instead of trying again.
            if (!downloadedFile.exists()) {
                Log.e(TAG, "检测到文件不存在");
                InstallApkCenter.getInstance().cleanSaveData();
                return;
            }


            String filepath = downloadedFile.getAbsolutePath();
            Log.e(TAG, "filepath=" + filepath);

            File apkFile = new File(filepath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(downloadedFile),
                        "application/vnd.android.package-archive");
            }

            context.startActivity(intent);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
    }
}
