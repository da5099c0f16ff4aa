// Stand-in for the one-key login SDK (com.chuanglan.shanyan_sdk): auth page config. Only what the
// stand-in page draws is kept; the other setters are accepted and ignored.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.List;

public class ShanYanUIConfig {
    public final int dialogWidth;
    public final int dialogHeight;
    public final float dimAmount;
    public final Drawable authBG;
    public final String logBtnText;
    public final int logBtnTextColor;
    public final Drawable logBtnImg;
    public final int logBtnWidth;
    public final int logBtnHeight;
    public final int logBtnOffsetY;
    public final View loadingView;
    public final List<View> customViews;

    private ShanYanUIConfig(Builder b) {
        dialogWidth = b.dialogWidth;
        dialogHeight = b.dialogHeight;
        dimAmount = b.dimAmount;
        authBG = b.authBG;
        logBtnText = b.logBtnText;
        logBtnTextColor = b.logBtnTextColor;
        logBtnImg = b.logBtnImg;
        logBtnWidth = b.logBtnWidth;
        logBtnHeight = b.logBtnHeight;
        logBtnOffsetY = b.logBtnOffsetY;
        loadingView = b.loadingView;
        customViews = new ArrayList<>(b.customViews);
    }

    public static class Builder {
        // sizes in dp; a size of 0 leaves the window's own
        private int dialogWidth;
        private int dialogHeight;
        private float dimAmount = 0.5f;
        private Drawable authBG;
        private String logBtnText = "本机号码一键登录";
        private int logBtnTextColor = 0xFFFFFFFF;
        private Drawable logBtnImg;
        private int logBtnWidth;
        private int logBtnHeight;
        private int logBtnOffsetY;
        private View loadingView;
        private final List<View> customViews = new ArrayList<>();

        /**
         * Only width and height are kept. isDialog, offsetX, offsetY and isBottom are ignored in
         * this stub, whereas the SDK uses them to place its dialog page.
         */
        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
            dialogWidth = width;
            dialogHeight = height;
            return this;
        }

        public Builder setDialogDimAmount(float amount) {
            dimAmount = amount;
            return this;
        }

        public Builder setAuthBGImgPath(Drawable drawable) {
            authBG = drawable;
            return this;
        }

        public Builder setLogBtnText(String text) {
            logBtnText = text;
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            logBtnTextColor = color;
            return this;
        }

        public Builder setLogBtnImgPath(Drawable drawable) {
            logBtnImg = drawable;
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            logBtnWidth = width;
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            logBtnHeight = height;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            logBtnOffsetY = offsetY;
            return this;
        }

        public Builder setLoadingView(View view) {
            loadingView = view;
            return this;
        }

        /** The view is shown as it is; isFinish, type and the listener are not used by the stand-in. */
        public Builder addCustomView(View view, boolean isFinish, boolean type, ShanYanCustomInterface listener) {
            customViews.add(view);
            return this;
        }

        public Builder setNavColor(int color) { return this; }
        public Builder setNavText(String text) { return this; }
        public Builder setNavTextColor(int color) { return this; }
        public Builder setNavReturnImgPath(Drawable drawable) { return this; }
        public Builder setNavReturnImgHidden(boolean hidden) { return this; }
        public Builder setNavReturnBtnWidth(int width) { return this; }
        public Builder setNavReturnBtnHeight(int height) { return this; }
        public Builder setNavReturnBtnOffsetRightX(int offsetX) { return this; }
        public Builder setAuthNavHidden(boolean hidden) { return this; }
        public Builder setLogoImgPath(Drawable drawable) { return this; }
        public Builder setLogoWidth(int width) { return this; }
        public Builder setLogoHeight(int height) { return this; }
        public Builder setLogoOffsetX(int offsetX) { return this; }
        public Builder setLogoOffsetY(int offsetY) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumberSize(int size) { return this; }
        public Builder setNumFieldWidth(int width) { return this; }
        public Builder setNumFieldOffsetX(int offsetX) { return this; }
        public Builder setNumFieldOffsetY(int offsetY) { return this; }
        public Builder setLogBtnTextSize(int size) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return this; }
        public Builder setPrivacyOffsetY(int offsetY) { return this; }
        public Builder setPrivacyOffsetBottomY(int offsetY) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setPrivacySmhHidden(boolean hidden) { return this; }
        public Builder setUncheckedImgPath(Drawable drawable) { return this; }
        public Builder setCheckedImgPath(Drawable drawable) { return this; }
        public Builder setCheckBoxHidden(boolean hidden) { return this; }
        public Builder setSloganTextColor(int color) { return this; }
        public Builder setSloganTextSize(int size) { return this; }
        public Builder setSloganOffsetY(int offsetY) { return this; }
        public Builder setSloganHidden(boolean hidden) { return this; }
        public Builder setShanYanSloganHidden(boolean hidden) { return this; }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
