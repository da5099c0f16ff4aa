/*
 * Prompt shown once the new version is downloaded. It reads the version and update type from
 * InstallApkCenter and installs on the positive button. For type 2 it can't be cancelled and has
 * no dismiss button.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import rendavik.cs.com.rendavik.util.InstallApkCenter;

/**
 * 新版本已下载完成：直接安装。强制更新（类型 2）时不能取消。
 */
public class CSDownFinishDialog extends AlertDialog {

    public CSDownFinishDialog(final Activity activity) {
        super(activity);
        final InstallApkCenter center = InstallApkCenter.getInstance();
        setTitle("新版本已下载");
        setMessage("新版本 " + center.getSharePreDwonloadVersionCode() + " 已下载完成，是否立即安装？");
        setCancelable(center.mType != 2);
        setButton(BUTTON_POSITIVE, "立即安装", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Installing goes on only when requestInstallPermission returns true.
                if (center.requestInstallPermission()) {
                    center.installApk(activity);
                }
            }
        });
        if (center.mType != 2) {
            setButton(BUTTON_NEGATIVE, "暂不安装", (OnClickListener) null);
        }
    }
}
