/*
 * Builds the two screen configurations for the one-key login SDK: a portrait dialog and a
 * landscape dialog. Each method resolves drawables and layouts by name through ResourceUtil, sizes
 * them in dp through AbScreenUtils, and passes them to a ShanYanUIConfig.Builder. Both methods
 * hand the inflated alternative-login layout to otherLogin, which wires its two buttons to close
 * the auth page and call into the game's WebView. The returned config is only a description;
 * applying it and opening the auth page is left to the caller.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.tencent.smtt.sdk.WebView;

public class ConfigUtils {

    /**
     * The WebView is not used here directly. It is only passed to otherLogin so the
     * alternative-login buttons can call into the page.
     */
    public static ShanYanUIConfig getDialogUiConfig(Context context, WebView webView) {
        //自定义其他登录view
        TextView view1 = new TextView(context);
        view1.setText("其他方式登录");
        view1.setTextColor(0xFF3A404C);
        view1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsText.setMargins(0, AbScreenUtils.dp2px(context, 230), 0, 0);
        layoutParamsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view1.setLayoutParams(layoutParamsText);
        // Resolving by name means a missing layout fails at runtime, not at compile time. The cast
        // requires the layout's root element to be a RelativeLayout.
        RelativeLayout view2 = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "shanyan_demo_dialog_layout"), null);
        view2.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts hidden. It is handed to the builder below as the loading view, and the SDK
        // decides when to show it.
        view2.setVisibility(View.GONE);

        // The alternative-login row sits 190dp below the top and is centred horizontally. Its
        // layout must contain both ids that otherLogin looks up.
        RelativeLayout other_view = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "shanyan_demo_other_login_item"), null);
        RelativeLayout.LayoutParams layoutParamsLogo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLogo.setMargins(0, AbScreenUtils.dp2px(context, 190), 0, 0);
        layoutParamsLogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        other_view.setLayoutParams(layoutParamsLogo);
        // This must run before the view is added to the builder, so its buttons already have
        // listeners when the dialog appears.
        otherLogin(context, other_view, webView);
        //自定义背景颜色
        Drawable dialogBitmap = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "shanyan_demo_auth_dialog_bg"));

        //自定义返回按钮图标
        Drawable navReturnBitmap = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "shanyan_demo_return_bg"));

        //自定义logo图标
        Drawable logoBitmap = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "shanyan_demo_logo"));

        //自定义授权登录按钮背景图标
        Drawable loginBtnBg = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "shanyan_demo_auth_bt"));

        Drawable uncheckDrawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "shanyan_demo_uncheck_image"));
        Drawable checkDrawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "shanyan_demo_check_image"));
        // The dialog width follows the device, taking the screen width from AbScreenUtils and
        // subtracting 66. The height is fixed at 400.
        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true, AbScreenUtils.getScreenWidth(context, true) - 66, 400, 0, 0, false)//授权页弹窗模式，需要设置授权页宽高、以及弹窗的位置
                .setAuthBGImgPath(dialogBitmap).setDialogDimAmount(0.6f)
                //设置授权页导航栏背景色，文字和文字大小
                .setNavColor(Color.parseColor("#ffffff")).setNavText("").setNavTextColor(0xFF080808)
                //设置导航栏返回按钮
                .setNavReturnImgPath(navReturnBitmap).setNavReturnBtnWidth(25).setNavReturnBtnHeight(25).setNavReturnBtnOffsetRightX(15)
                //设置logo图标
                .setLogoImgPath(logoBitmap).setLogoWidth(108).setLogoHeight(45).setLogoOffsetY(25).setLogoHidden(false)
                //设置号码栏
                .setNumberColor(0xFFFB4F4F).setNumFieldOffsetY(74).setNumberSize(18)
                //设置一键登录按钮
                .setLogBtnText("本机号码一键登录").setLogBtnTextColor(0xFFFFFFFF).setLogBtnImgPath(loginBtnBg).setLogBtnOffsetY(140).setLogBtnTextSize(15).setLogBtnWidth(250).setLogBtnHeight(40)
                //自定义协议栏状态
                .setAppPrivacyOne("星乐用户协议", "http://m.game-portal.example/companyImformation?hideheader=true").setAppPrivacyColor(0xFF666666, 0xFF0085D0).setPrivacyOffsetBottomY(20)
                //设置未选择自定义选择框
                .setUncheckedImgPath(uncheckDrawable)
                //设置选择自定义选择框，必须与未选中图片一起使用
                .setCheckedImgPath(checkDrawable).setPrivacyState(true).setCheckBoxHidden(true)
                //修改品牌栏字体颜色属性
                .setSloganTextColor(0xFF999999).setSloganOffsetY(104).setSloganTextSize(9)
                //设置加载框
                .setLoadingView(view2)
                .addCustomView(other_view, false, false, null)//添加自定义控件
                .build();
    }

    /**
     * The landscape variant uses a fixed 460 by 240 dialog. It composes its own divider, label and
     * alternative-login row as custom views instead of using the SDK's navigation bar, which is
     * hidden below.
     */
    public static ShanYanUIConfig getLandscapeUiConfig(Context context, WebView webView) {
        //自定义返回按钮
        Button btn = new Button(context);
        btn.setBackgroundResource(context.getResources().getIdentifier("shanyan_demo_return_bg", "drawable", context.getPackageName()));
        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.setMargins(0, AbScreenUtils.dp2px(context, 15), AbScreenUtils.dp2px(context, 15), 0);
        btnLayoutParams.width = AbScreenUtils.dp2px(context, 20);
        btnLayoutParams.height = AbScreenUtils.dp2px(context, 20);
        btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn.setLayoutParams(btnLayoutParams);
        //自定义其他登录view
        TextView view1 = new TextView(context);
        view1.setText("其他方式登录");
        view1.setTextColor(0xFF3A404C);
        view1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsText.setMargins(0, AbScreenUtils.dp2px(context, 175), 0, 0);
        layoutParamsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view1.setLayoutParams(layoutParamsText);

        View view2 = new View(context);
        view2.setBackgroundColor(0xFFE8E8E8);
        RelativeLayout.LayoutParams layoutParamsView2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbScreenUtils.dp2px(context, 1));
        layoutParamsView2.setMargins(0, AbScreenUtils.dp2px(context, 44), 0, 0);
        view2.setLayoutParams(layoutParamsView2);


        // A left-aligned label 15dp in and 65dp down, placed above the number field, whose offset
        // is set to 100 below.
        TextView view3 = new TextView(context);
        view3.setText("使用该手机号登录");
        view3.setTextColor(0xFF1E3179);
        view3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        RelativeLayout.LayoutParams layoutParamsView3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsView3.setMargins(AbScreenUtils.dp2px(context, 15), AbScreenUtils.dp2px(context, 65), 0, 0);
        layoutParamsView3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        view3.setLayoutParams(layoutParamsView3);

        // The alternative-login row is pinned to the bottom centre of the dialog. Like the
        // portrait row, it must contain the two ids otherLogin needs.
        RelativeLayout view4 = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "shanyan_demo_other_login_dialog_item"), null);
        RelativeLayout.LayoutParams view4Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view4Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view4Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view4.setLayoutParams(view4Params);
        otherLogin(context, view4, webView);
        //自定义背景颜色
        Drawable dialogBitmap = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "shanyan_demo_auth_dialog_bg"));

        //自定义返回按钮图标
        Drawable navReturnBitmap = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "shanyan_demo_return_left_bg"));

        //自定义logo图标
        Drawable logoBitmap = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "shanyan_demo_logo"));

        //自定义授权登录按钮背景图标
        Drawable loginBtnBg = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "shanyan_demo_auth_bt"));

        // These checkbox images differ from the portrait ones, but the checkbox itself is hidden
        // further down.
        Drawable uncheckDrawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "umcsdk_uncheck_image"));
        Drawable checkDrawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "umcsdk_check_image"));
        // The custom views are added in this order: divider, label, alternative-login row. Their
        // positions come from their own LayoutParams rather than from the builder.
        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true, 460, 240, 0, 0, false)
                .setDialogDimAmount(0.6f)
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("")
                .setNavTextColor(0xFF080808)
                .setNavReturnImgPath(navReturnBitmap)
                .setNavReturnImgHidden(false)
                //设置授权页背景
                .setAuthBGImgPath(dialogBitmap).setAuthNavHidden(true).setNavReturnImgHidden(true)
                .setLogoImgPath(logoBitmap).setLogoWidth(108).setLogoHeight(36).setLogoOffsetY(5).setLogoOffsetX(15).setLogoHidden(false)
                .setNumberColor(0xFF333333)
                .setNumFieldOffsetY(100)
                .setNumberSize(18)
                .setNumFieldWidth(120)
                .setNumFieldOffsetX(15)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xFFFFFFFF)
                .setLogBtnImgPath(loginBtnBg)
                .setLogBtnOffsetY(93)
                .setLogBtnTextSize(15)
                .setLogBtnWidth(150)
                .setLogBtnHeight(45)
                .setAppPrivacyOne("星乐游戏用户协议", "http://m.game-portal.example/companyImformation?hideheader=true")
                .setAppPrivacyTwo("星乐游戏隐私协议", "https://m.game-site.example/privacyAgreement/")
                .setPrivacyOffsetY(156)
                .setUncheckedImgPath(uncheckDrawable)
                .setCheckedImgPath(checkDrawable)
                .setPrivacySmhHidden(true)
                .setCheckBoxHidden(true)
                .setSloganTextColor(0xFF999999)
                .setSloganOffsetY(40)
                .setSloganTextSize(9)
                .setSloganHidden(true)
                .setShanYanSloganHidden(true)
                .addCustomView(view2, false, false, null)
                .addCustomView(view3, false, false, null)
                .addCustomView(view4, false, false, null).build();
    }

    /**
     * Attaches click handlers to two TextViews inside view. Both ids must exist in the inflated
     * layout, or findViewById returns null and setOnClickListener throws.
     */
    private static void otherLogin(Context context, RelativeLayout view, WebView webView) {
        TextView weixinView = view.findViewById(ResourceUtil.getId(context, "shanyan_dmeo_weixin"));
        TextView qqView = view.findViewById(ResourceUtil.getId(context, "shanyan_dmeo_qq"));
        weixinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auth page is closed first, so the web page's own login flow is shown once
                // the script runs.
                OneKeyLoginManager.getInstance().finishAuthActivity();
                // loadUrl with a javascript: URL runs the script in the page currently loaded. The
                // page is expected to define Package.openLogin, and the other handler relies on
                // Package.openPhone.
                webView.loadUrl("javascript:Package.openLogin()");
            }
        });
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneKeyLoginManager.getInstance().finishAuthActivity();
                webView.loadUrl("javascript:Package.openPhone()");
            }
        });
    }


}
