/*
 * Confirmation dialog for leaving the box: the positive button calls the callback set through
 * setExiCallback, and the negative button only dismisses.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import rendavik.cs.com.rendavik.common.http.CSExitCallback;

/**
 * 退出确认框：确定时交给 CSExitCallback.onExit。
 */
public class CSExitDialog extends AlertDialog {
    private CSExitCallback exitCallback;

    public CSExitDialog(Activity activity) {
        super(activity);
        setTitle("提示");
        setMessage("确定要退出游戏盒子吗？");
        setButton(BUTTON_POSITIVE, "退出", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no callback set, confirming only closes the dialog.
                if (exitCallback != null) {
                    exitCallback.onExit();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    /**
     * The listener reads the field at click time, so a callback set after construction still
     * applies, and the latest one wins.
     */
    public void setExiCallback(CSExitCallback callback) {
        this.exitCallback = callback;
    }
}
