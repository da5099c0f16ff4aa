/*
 * Template for dialogs. onCreate drops the title bar, then calls the four subclass hooks in a
 * fixed order (layout, views, listeners, logic), so each hook can use the work of the ones before
 * it. Touches outside never cancel the dialog, and a full-screen dialog gets a transparent
 * background and a match-parent window.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 对话框基类：依次加载布局、找控件、设监听、处理逻辑。fullScreen 时窗口铺满屏幕、背景透明。
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    private final boolean fullScreen;

    public BaseDialog(Context context, boolean fullScreen) {
        super(context);
        this.fullScreen = fullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before the layout hook sets the content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadLayout();
        findViewById();
        setListener();
        processLogic();
        setCanceledOnTouchOutside(false);
        if (fullScreen) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    protected abstract void loadLayout();

    protected abstract void findViewById();

    protected abstract void setListener();

    protected abstract void processLogic();
}
