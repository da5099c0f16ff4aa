// Stand-in for the one-key login SDK (com.chuanglan.shanyan_sdk): the auth page is a plain Dialog
// built on the Context of the config's views (the Activity that made them), and its login button
// answers at once with a token of the stand-in's own making. Call from the main thread.
package com.chuanglan.shanyan_sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneKeyLoginManager {
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_CANCEL = 1011;
    private static final int CODE_NO_PAGE = 1023;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private ShanYanUIConfig config;
    private Dialog authDialog;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setAuthThemeConfig(ShanYanUIConfig uiConfig) {
        config = uiConfig;
    }

    /** isFinish: close the page once the login button has answered. */
    public void openLoginAuth(final boolean isFinish, OpenLoginAuthListener openListener, final OneKeyLoginListener loginListener) {
        final ShanYanUIConfig c = config;
        List<View> views = new ArrayList<>();
        if (c != null) {
            views.addAll(c.customViews);
            if (c.loadingView != null) {
                views.add(c.loadingView);
            }
        }
        if (views.isEmpty()) {
            openListener.getOpenLoginAuthStatus(CODE_NO_PAGE, "no auth page config");
            return;
        }
        finishAuthActivity();
        Context context = views.get(0).getContext();
        RelativeLayout page = new RelativeLayout(context);
        if (c.authBG != null) {
            page.setBackground(c.authBG);
        }
        Button login = new Button(context);
        login.setText(c.logBtnText);
        login.setTextColor(c.logBtnTextColor);
        if (c.logBtnImg != null) {
            login.setBackground(c.logBtnImg);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                c.logBtnWidth > 0 ? px(context, c.logBtnWidth) : ViewGroup.LayoutParams.WRAP_CONTENT,
                c.logBtnHeight > 0 ? px(context, c.logBtnHeight) : ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = px(context, c.logBtnOffsetY);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        page.addView(login, lp);
        for (View v : views) {
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            page.addView(v);
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (c.loadingView != null) {
                    c.loadingView.setVisibility(View.VISIBLE);
                }
                String result = "{\"token\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
                if (isFinish) {
                    finishAuthActivity();
                }
                loginListener.getOneKeyLoginStatus(CODE_SUCCESS, result);
            }
        });

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(page);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (authDialog == dialog) {
                    authDialog = null;
                }
                loginListener.getOneKeyLoginStatus(CODE_CANCEL, "user cancelled");
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(c.dialogWidth > 0 ? px(context, c.dialogWidth) : ViewGroup.LayoutParams.WRAP_CONTENT,
                c.dialogHeight > 0 ? px(context, c.dialogHeight) : ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setDimAmount(c.dimAmount);
        authDialog = dialog;
        openListener.getOpenLoginAuthStatus(CODE_SUCCESS, "auth page shown");
    }

    public void finishAuthActivity() {
        if (authDialog != null) {
            authDialog.dismiss();
            authDialog = null;
        }
    }

    /** The page now shown, or null. */
    public Dialog getAuthDialog() {
        return authDialog;
    }

    private static int px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
