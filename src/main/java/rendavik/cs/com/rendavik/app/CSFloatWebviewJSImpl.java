/*
 * Bridges JavaScript in a Tencent X5 WebView to the hosting Activity: H5 pages call the
 * @JavascriptInterface methods either directly or through passEvent, which reads an integer
 * "event" from a JSON message and dispatches to the matching method. Replies go back through
 * natiCallJS, which puts the result into the original message's "data" field and evaluates a
 * global natiCallJS(...) function in the page on the UI thread. Account, role and session values
 * are read from SharedPreferenceUtil and CSBoxAppCenter.defaultSDK(), so the page sees whatever
 * the rest of the app last stored there. Events that need host handling are forwarded to an
 * optional CSFloatWebviewJSCallback.
 */
package rendavik.cs.com.rendavik.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;
import com.tencent.smtt.sdk.WebView;

import rendavik.cs.com.rendavik.JumpWebViewActivity;
import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.beans.Entrydata;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.CheckClientUtil;
import rendavik.cs.com.rendavik.util.DeviceUtils;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.GenericToast;
import rendavik.cs.com.rendavik.util.L;
import rendavik.cs.com.rendavik.util.ScreenUtils;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;
import rendavik.cs.com.rendavik.util.UpdateNewVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CSFloatWebviewJSImpl extends JSUtils {
    /**
     * The Activity and WebView are kept here as well as being handed to JSUtils, because dialogs,
     * intents, toasts, padding and script evaluation below all go through these two references.
     */
    private Activity mActivity;
    private WebView mWebview;
    private static final String TAG = "CSFloatWebviewJSImpl";

    /**
     * js_path is only passed on to JSUtils; nothing in this class reads it.
     */
    public CSFloatWebviewJSImpl(Activity activity, WebView web, String js_path) {
        super(activity, web, js_path);
        this.mActivity = activity;
        this.mWebview = web;
    }

    /**
     * Receives the event number and the whole parsed passEvent message, including its "data"
     * object, for events 40, 43, 44 and 45.
     */
    public interface CSFloatWebviewJSCallback {
        void onReceivedJsMsg(int event, JSONObject json);
    }

    @JavascriptInterface
    public void setReferer(String value) {
        Log.e(TAG, "服务器回传--setReferer:" + value);
    }

    @JavascriptInterface
    public void add(String value) {

    }

    /**
     * Fixed identifiers that let the page tell it is running inside the app; passEvent cases 38
     * and 39 send the same strings back under "rq_source" and "rq_environment".
     */
    @JavascriptInterface
    public String requestSource() {
        return "cs_app";
    }

    @JavascriptInterface
    public String requestEnvironment() {
        return "app";
    }

    /**
     * Opens the payment URL in WXWebViewActivity rather than in this WebView, passing a fixed
     * referer extra along with it.
     */
    @JavascriptInterface
    public void getPayUrl(String argData) {
        L.e("tag", "wwwpayUrl:" + argData);
        Intent intent = new Intent(mActivity, WXWebViewActivity.class);
        intent.putExtra("url", argData);
        intent.putExtra("referer", "https://referer.example/");
        mActivity.startActivity(intent);
    }

    /**
     * Delegates the capture and the save to ScreenUtils, using the directory and file name given
     * by the page.
     */
    @JavascriptInterface
    public void screenShot(String screen, String pic_path, String pic_name) {
        ScreenUtils.screenShot(mActivity, pic_path, pic_name);
    }


    // 注意 参数为字符串
    @JavascriptInterface
    public void getGameUrl(String downUrl) {
        L.e("tag", "downUrl:" + downUrl);

        if (TextUtils.isEmpty(downUrl) || !downUrl.contains("http")) {
            Toast.makeText(mActivity, "下载链接有问题", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            if (downUrl.contains("php")) {
                // the file name DownloadManager is given, unless the link names the apk in its url parameter
                apkName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
                String[] split = downUrl.split("&");
                for (String str : split) {
                    if (str.contains("url")) {
                        String segments[] = str.split("/");
                        apkName = segments[segments.length - 1];

                    }
                }
            } else {
                String segments[] = downUrl.split("/");
                apkName = segments[segments.length - 1];
            }
        } catch (Exception e) {
            Log.e("tag", "游戏下载出错");
            // Fallback name: a random number from 0 to 99 followed by a fixed suffix, so two
            // failures can produce the same name.
            apkName = new Random().nextInt(100) + "9377.apk";
        }


        // Any file already in the public Downloads folder under the derived name is deleted before
        // the new download starts.
        String localpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File existingFile = new File(localpath, apkName);
        if (existingFile.exists()) {
            existingFile.delete();
            Log.e("tag", "存在文件");
        } else {
            Log.e("tag", "不存在文件");
        }
        Handler handler = new Handler();
        Toast.makeText(mActivity, "正在下载", Toast.LENGTH_LONG).show();
        // The download itself is started from the raw URL; apkName is only used above to clear the
        // old file.
        UpdateNewVersion updateNewVersion = new UpdateNewVersion(mActivity, handler);
        updateNewVersion.downNewApk(downUrl);

    }

    /**
     * Explains the storage permission before asking for it. Only the positive button calls
     * requestPermissions, with REQUEST_WRITE as the request code; the negative button just closes
     * the dialog.
     */
    private void showAlert() {
        new AlertDialog.Builder(mActivity)
                .setTitle("权限说明")
                .setMessage("我们需要这个权限给你提供存储服务")
                .setIcon(R.drawable.icon)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create()
                .show();
    }

    /**
     * Written by getGameUrl on each call and kept as a field, so concurrent calls share the last
     * value.
     */
    String apkName;
    /**
     * Request code passed to ActivityCompat.requestPermissions; the Activity's permission-result
     * callback receives this same number.
     */
    final int REQUEST_WRITE = 1;

    /**
     * Captures the window's decor view and saves it as a PNG under the external storage root in
     * CSGAME/ScreenImage. It then adds the image to MediaStore and asks the media scanner to
     * rescan.
     */
    private void GetandSaveCurrentImage() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        View view = mActivity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        // The decor view's drawing cache replaces the bitmap allocated above, so the saved image
        // has the view's size.
        bitmap = view.getDrawingCache();
        File path;
        String path2;
        path2 = getSDCardPath() + "/CSGAME/ScreenImage";
        try {
            path = new File(path2);
            // The name is the 14-digit yyyyMMddHHmmss timestamp, so two captures in the same
            // second share one file name.
            fileName = getFileName() + ".png";
            String filepath = path2 + "/" + fileName;
            File file = new File(filepath);
            if (!path.exists()) {
                path.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so a capture with the same timestamp
            // overwrites the earlier one.
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

            GenericToast.makeText(mActivity, "截屏文件已保存至SDCard/CSGAME/ScreenImage/下", 5000).show();
            try {
                // insertImage stores a further copy in the gallery; a FileNotFoundException here
                // is caught on its own, so the earlier save and toast still stand.
                MediaStore.Images.Media.insertImage(mActivity.getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The scan broadcast points at the whole external storage root, not at the saved file.
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取SD卡根目录
    private String getSDCardPath() {
        // Gives the external storage root only when its state is MEDIA_MOUNTED.
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory() : null).toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCharacterAndNumber() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String getFileName() {
        return getCharacterAndNumber();
    }

    @JavascriptInterface
    public void closeUI() {
        Log.e(TAG, "closeUI ==");
    }

    @JavascriptInterface
    public void copyTextToClipboard(String content) {
        Log.e(TAG, "copyTextToClipboard text==" + content);
        DeviceUtils.copy2Clipboard(mActivity, content);
    }

    @JavascriptInterface
    public String getParam() {
        Log.e(TAG, "getParam ==");
        Map<String, Object> datas = new HashMap<>();
        datas.put("screens", "horizontal");
        datas.put("username", "");
        datas.put("userId", "");
        // When no "entrydata" preference is stored, an Entrydata of thirteen empty strings is
        // used, so every role field is returned as "" instead of being left out.
        Entrydata currentEntry = (Entrydata) SharedPreferenceUtil.getPreference(mActivity, "entrydata", new Entrydata("", "", "",
                "", "", "", "", "", "", "", "",
                "", ""));
        datas.put("role_id", currentEntry.getRole_id());
        datas.put("role_name", currentEntry.getRole_name());
        datas.put("role_level", currentEntry.getRole_level());
        datas.put("role_vip", currentEntry.getRole_vip());
        datas.put("role_power", currentEntry.getRole_power());
        datas.put("_server_id", currentEntry.getServiceId());
        datas.put("server_name", currentEntry.getServer_name());
        datas.put("game_id", CSBoxAppCenter.defaultSDK().game_id);
        datas.put("create_role_time", currentEntry.getCreate_role_time());
        datas.put("role_first_money", currentEntry.getRole_first_money());
        datas.put("role_total_money", currentEntry.getRole_total_money());
        datas.put("session_id", (String) SharedPreferenceUtil.getPreference(mActivity, "session_id", ""));
        // "server_id" is always the constant "1"; the stored entry's server id goes out under
        // "_server_id".
        datas.put("server_id", "1");
        return new JSONObject(datas).toString();
    }

    @JavascriptInterface
    public String getUserParam() {
        Log.e(TAG, "getUserParam ==");
        // username, userId and apk_channel are always empty strings here; the session and token
        // come from the "session_id" and "jwt_token" preferences, with "" as the default.
        Map<String, Object> userinfo = new HashMap<>();
        userinfo.put("username", "");
        userinfo.put("userId", "");
        userinfo.put("game_id", CSBoxAppCenter.defaultSDK().game_id);
        userinfo.put("apk_channel", "");
        userinfo.put("company_id", CSBoxAppCenter.defaultSDK().COMPANY_ID);
        userinfo.put("session_id", (String) SharedPreferenceUtil.getPreference(mActivity, "session_id", ""));
        userinfo.put("accessToken", (String) SharedPreferenceUtil.getPreference(mActivity, "jwt_token", ""));
        // putAll runs last, so any key that DevicesUtil.getpublicData also returns replaces the
        // value set above.
        userinfo.putAll(DevicesUtil.getpublicData(mActivity));
        return new JSONObject(userinfo).toString();
    }

    @JavascriptInterface
    public void bindMobile() {
        Log.e(TAG, "bindMobile ==");
    }

    @JavascriptInterface
    public void realNameAuth() {
        Log.e(TAG, "realNameAuth ==");
    }

    @JavascriptInterface
    public int appOrientation() {
        Log.e(TAG, "app横竖屏 ==");
        return 1;
    }

    @JavascriptInterface
    public int appStatusHeight() {
        Log.e(TAG, "appStatusHeight ==");
        int statusBarHeight = -1;
        //获取status_bar_height资源的ID
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {    //根据资源ID获取响应的尺寸值
            statusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Uses the same status_bar_height lookup, returning -1 when the system dimension is not found.
     */
    @JavascriptInterface
    public int appHeight() {
        Log.e(TAG, "appStatusHeight ==");
        int statusBarHeight = -1;
        //获取status_bar_height资源的ID
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {    //根据资源ID获取响应的尺寸值
            statusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @JavascriptInterface
    public void hideFloatBall() {
        Log.e(TAG, "隐藏悬浮球 ==");
    }

    @JavascriptInterface
    public void showFloatBall() {
        Log.e(TAG, "显示悬浮球 ==");
    }

    @JavascriptInterface
    public void hideFloatview() {
        Log.e(TAG, "隐藏悬浮窗 ==");
    }

    @JavascriptInterface
    public void showFloatview() {
        Log.e(TAG, "显示悬浮窗 ==");
    }

    //switch_accounts
    @JavascriptInterface
    public void switchAccounts() {

        // Only login type 1 triggers ThirdPartyLoginUtils.qqLogout; for any other type this method
        // has no effect.
        if (Constants.LOGIN_TYPE == 1) { //QQ登录
            ThirdPartyLoginUtils.qqLogout(mActivity);
        }
    }

    /**
     * 跳浏览器
     *
     * @param type 1代表横屏，2代表竖屏 ，其他值代表系统浏览器
     * @param url
     */
    @JavascriptInterface
    public void jumpPhoneBrowser(String type, String url, int hideBar) {
        Log.e(TAG, "跳浏览器类型 ==" + type + " ,  链接==" + url);
        try {
            // Both strings are required; hideBar has no such check and is passed through as given.
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(url)) {
                Log.e(TAG, "必要参数不能为空");
                return;
            }
            // A non-numeric type throws NumberFormatException, which the catch below swallows, so
            // nothing opens.
            int _type = Integer.valueOf(type);
            if (_type == 1 || _type == 2) {
                Intent intent = new Intent(mActivity, JumpWebViewActivity.class);
                intent.putExtra("url", url);
                // Type 1 adds forceLandscape=1; type 2 opens the same in-app activity without it.
                if (_type == 1) {
                    intent.putExtra("forceLandscape", 1);
                }
                intent.putExtra("hideTitle", hideBar);
                mActivity.startActivity(intent);

            } else {
                // Any other number opens the URL with ACTION_VIEW; if no app can handle it, the
                // exception is caught and only printed.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否开启自动登录
     *
     * @param swi
     */
    @JavascriptInterface
    public void setAutologin(boolean swi) {
        // The flag is stored inverted: turning auto-login on saves LogoutTag=false, turning it off
        // saves LogoutTag=true.
        Log.e(TAG, "setAutologin ==" + swi);
        if (swi) {
            SharedPreferenceUtil.savePreference(mActivity, "LogoutTag", false);
        } else {
            SharedPreferenceUtil.savePreference(mActivity, "LogoutTag", true);
        }
    }

    /**
     * jsUpdate_user_login_info
     *
     * @param userData DATA
     */
    @JavascriptInterface
    public void updateUserLoginInfo(String userData) {
        Log.e(TAG, "updateUserLoginInfo ==" + userData);
    }

    @JavascriptInterface
    public void setHardwareAccelerated(boolean swi) {
        Log.e(TAG, "setHardwareAccelerated ==" + swi);
    }

    @JavascriptInterface
    public boolean isWxInstalled() {
        Log.e(TAG, "isWxInstalled--");
        return CheckClientUtil.isWxInstall(mActivity);
    }

    @JavascriptInterface
    public boolean isAliPayInstalled() {
        Log.e(TAG, "isAliPayInstalled--");
        return CheckClientUtil.isAliPayInstalled(mActivity);
    }

    @JavascriptInterface
    public void jumpToServiceOnline() {
        Log.e(TAG, "jumpToServiceOnline--");
    }

    @JavascriptInterface
    public void reportCenterV3(String params) {
        Log.e(TAG, "reportCenterV3--" + params);
        // Every key is copied as a string into a TreeMap, so the extra parameters reach the report
        // sorted by key.
        TreeMap<String, Object> paramMap = new TreeMap<>();
        try {
            JSONObject param = new JSONObject(params);
            Iterator<String> it = param.keys();
            while (it.hasNext()) {
                String key = it.next();
                paramMap.put(key, param.optString(key));
            }
            // Missing or non-numeric fields fall back to 0 for the ints and "" for the strings
            // through opt*.
            int action_id = param.optInt("action_id");
            String event_type = param.optString("event_type");
            int action_value = param.optInt("action_value");
            String reason = param.optString("reason");

            // The four fields already passed to EventItem are removed, so only the remaining keys
            // go out as extra parameters. Example:
            // {"action_id":5,"event_type":"click","page":"home"} reports action 5, type "click",
            // value 0, reason "", with extras {page=home}.
            if (paramMap.containsKey("action_id")) {
                paramMap.remove("action_id");
            }
            if (paramMap.containsKey("event_type")) {
                paramMap.remove("event_type");
            }
            if (paramMap.containsKey("action_value")) {
                paramMap.remove("action_value");
            }
            if (paramMap.containsKey("reason")) {
                paramMap.remove("reason");
            }
            // Malformed JSON skips this report entirely and is only printed by the catch.
            ReportCenterManager.getInstance().reportEvent(new EventItem(action_id, event_type, action_value, "", reason, true), paramMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional listener for events 40, 43, 44 and 45; while it is null, those events reach no one.
     */
    private CSFloatWebviewJSCallback jsCallback;
    /**
     * Set by GetandSaveCurrentImage to the name of the last saved screenshot.
     */
    private String fileName;

    @JavascriptInterface
    public void passEvent(String message) {
        Log.e(TAG, "passEvent data:" + message);
        try {
            JSONObject responsePostJson = new JSONObject();
            JSONObject paramData = new JSONObject(message);
            // A message without "event" becomes 0, which no case matches, so it only logs a
            // warning.
            int caseId = paramData.optInt("event", 0);
            switch (caseId) {
                case 1:        //获取APP横竖屏设置
                    // The message is answered through natiCallJS, which also carries back the
                    // page's own fields such as "event".
                    int orient = appOrientation() == 1 ? 1 : 0;
                    responsePostJson.put("ori", orient);
                    natiCallJS(paramData, responsePostJson);
                    return;

                case 2:        //获取APP状态栏高度
                    responsePostJson.put("status_bar_h", appStatusHeight());
                    natiCallJS(paramData, responsePostJson);
                    return;

                case 3:        //获取用户数据
                    // The JSON string from getUserParam is parsed again so it can be nested as an
                    // object under "data".
                    natiCallJS(paramData, new JSONObject(getUserParam()));
                    return;

                case 4:        //获取游戏角色数据
                    natiCallJS(paramData, new JSONObject(getParam()));
                    return;

                case 5:        //获取company_id
                    responsePostJson.put("company_id", CSBoxAppCenter.defaultSDK().COMPANY_ID);
                    natiCallJS(paramData, responsePostJson);
                    return;

                case 6:        //跳浏览器
                    // Cases that need a "data" object log and return when it is absent or JSON
                    // null, with no reply to the page.
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        JSONObject data = paramData.getJSONObject("data");
                        jumpPhoneBrowser(data.optString("type", ""), data.optString("url", ""), data.optInt("hideBar", 0));
                    } else {
                        Log.e(TAG, "data 数据字段无效或为空");
                        return;
                    }
                    return;

                case 7:        //弹出交互对话框
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        JSONObject data = paramData.getJSONObject("data");
                        // A missing type defaults to 1 and a missing msg to "".
                        showInteractiveDialog(data.optInt("type", 1), data.optString("msg", ""));
                    } else {
                        Log.e(TAG, "data 数据字段无效或为空");
                        return;
                    }
                    return;

                case 8:        //判断是否安装了某款软件
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        JSONObject data = paramData.getJSONObject("data");
                        boolean installed = false;
                        // Types 1 and 4 run the same check; type 5 checks the package named in
                        // "package"; any other type leaves installed false. The reply stores the
                        // result as the string "1" or "0" under "package".
                        int type = data.optInt("type", 1);
                        if (type == 1) {//微信
                            installed = isWxInstalled();
                        } else if (type == 2) {//支付宝
                            installed = isAliPayInstalled();
                        } else if (type == 3) {//QQ
                            installed = CheckClientUtil.isQQInstall(mActivity);
                        } else if (type == 4) {//微信
                            installed = CheckClientUtil.isWxInstall(mActivity);
                        } else if (type == 5) {//指定包名
                            installed = CheckClientUtil.isAppInstalled(mActivity, data.optString("package"));
                        }
                        responsePostJson.put("package", installed ? "1" : "0");
                        natiCallJS(paramData, responsePostJson);
                    } else {
                        Log.e(TAG, "data 数据字段无效或为空 或判断是否安装某软件异常");
                        return;
                    }
                    return;

                case 14:    //复制到剪切板
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        JSONObject data = paramData.getJSONObject("data");
                        String msg = data.optString("msg", "");//可选值msg:复制内容值

                        copyTextToClipboard(msg);
                    } else {
                        Log.e(TAG, "data 数据字段无效或为空");
                        return;
                    }
                    return;

                // These events are accepted and dropped without a reply.
                case 15:    //不处理
                case 25:
                case 30:
                case 32:
                case 42:
                    return;

                case 16:
                    // Passing the same object as both arguments makes natiCallJS skip the "data"
                    // insert, so the message returns to the page unchanged.
                    natiCallJS(paramData, paramData);
                    return;

                case 17:    //日志上报
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        // The data object is turned back into a string because reportCenterV3
                        // takes a JSON string.
                        reportCenterV3(paramData.getJSONObject("data").toString());
                    } else {
                        Log.e(TAG, "data 数据字段无效或为空");
                        return;
                    }
                    return;

                case 18:    //Autologin
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        JSONObject data = paramData.getJSONObject("data");
                        // Missing auto_sw counts as 1, so auto-login is switched on unless another
                        // value is given; the data object is then echoed back.
                        int auto_sw = data.optInt("auto_sw", 1);//1代表开启，其他值代表关闭
                        setAutologin(auto_sw == 1);
                        natiCallJS(paramData, data);
                    } else {
                        Log.e(TAG, "data 数据字段无效或为空");
                        return;
                    }
                    return;

                case 19:
                    natiCallJS(paramData, paramData);
                    return;
                case 20:
                    natiCallJS(paramData, paramData);
                    return;
                case 21://关闭游戏
                    // closeApp, jumpQQGroup, getStatusBarHeight and getNavigationBarHeight are not
                    // declared in this class, so they come from JSUtils.
                    closeApp();
                    return;
                case 23:    //Switch_accounts
                    switchAccounts();
                    return;
                case 24:    //jumpToServiceOnline
                    jumpToServiceOnline();
                    return;
                case 26:    //Bindmobile
                    bindMobile();
                    return;
                case 27:    //Realname_auth
                    realNameAuth();
                    return;

                case 28:    //更新用户登录信息
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        String data1 = paramData.getJSONObject("data").toString();
                        updateUserLoginInfo(data1);
                    } else {
                        Log.e(TAG, "data 数据字段无效或为空");
                        return;
                    }
                    return;

                case 29:    //关闭界面
                    closeUI();
                    return;

                case 31:    //加入QQ群
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        // A missing qqGroupKey is passed on as an empty string by optString.
                        jumpQQGroup(paramData.getJSONObject("data").optString("qqGroupKey"));
                    } else {
                        Log.e(TAG, "data 数据字段无效或为空");
                        return;
                    }
                    return;

                case 33:    //服务器回传url值
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        setReferer(paramData.getJSONObject("data").optString("url"));
                    } else {
                        Log.e(TAG, "data 数据字段无效或为空");
                        return;
                    }
                    return;

                case 38:    //rq_source
                    responsePostJson.put("rq_source", requestSource());
                    natiCallJS(paramData, responsePostJson);
                    return;
                case 39:    //rq_environment
                    responsePostJson.put("rq_environment", requestEnvironment());
                    natiCallJS(paramData, responsePostJson);
                    return;

                case 40:
                    // url, title and scale are read but not used; the callback gets the whole
                    // message and must read them itself.
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        JSONObject data = paramData.getJSONObject("data");
                        String url = data.optString("url");
                        String title = data.optString("title");
                        int scale = data.optInt("scale", 0);
                        if (jsCallback != null) {
                            jsCallback.onReceivedJsMsg(caseId, paramData);
                            return;
                        }
                    }
                    return;

                case 41:
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        natiCallJS(paramData, paramData);
                    } else {
                        Log.e(TAG, "data 数据字段无效或为空");
                        return;
                    }
                    return;

                case 43:    //app toast
                    // No return here, so control falls into cases 44 and 45. With data and a
                    // callback set, event 43 shows the toast and then calls onReceivedJsMsg twice,
                    // both times with event 43.
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        JSONObject data = paramData.getJSONObject("data");
                        toast(data.optString("msg"));
                    } else {
                        Log.e(TAG, "data 数据字段无效或为空");
                    }
                    // 继续执行 44、45 的处理
                case 44:
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        // Event 44 also falls into 45, so with a callback set it reaches
                        // onReceivedJsMsg twice.
                        if (jsCallback != null) {
                            jsCallback.onReceivedJsMsg(caseId, paramData);
                        }
                    }
                    // 继续执行 45 的处理
                case 45:
                    // Event 45 alone reaches the callback once; the url, title and scale values
                    // are not used here.
                    if (paramData.has("data") && !paramData.isNull("data")) {
                        JSONObject data = paramData.getJSONObject("data");
                        String url = data.optString("url");
                        String title = data.optString("title");
                        int scale = data.optInt("scale", 0);
                        if (jsCallback != null) {
                            jsCallback.onReceivedJsMsg(caseId, paramData);
                        }
                    }
                    return;

                case 46:        // 设置上下内边距为状态栏和导航栏高度
                    if (mWebview == null) {
                        return;
                    }
                    // Top and bottom padding keep the page out from under the status bar and the
                    // navigation bar.
                    mWebview.setPadding(0, getStatusBarHeight(), 0, getNavigationBarHeight());
                    return;
                case 47:        // 只设置上内边距为状态栏高度
                    if (mWebview == null) {
                        return;
                    }
                    // Only the top inset is set; any bottom padding is reset to 0.
                    mWebview.setPadding(0, getStatusBarHeight(), 0, 0);
                    return;

                default:
                    // Unknown event numbers are logged and get no reply.
                    Log.w("handleLogic", "Unknown caseId: " + caseId);
                    return;
            }

        } catch (Exception e) {
            // JSON errors from any case end up here and are only printed; the page gets no reply.
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void showInteractiveDialog(int type, String msg) {

    }

    /**
     * 在java代码中调用JS函数
     *
     * @param data_json 回传给H5的消息对象
     * @param h5_json   放入消息对象data字段的数据
     */
    public void natiCallJS(final JSONObject data_json, final JSONObject h5_json) {
        // Example: for {"event":2}, natiCallJS(msg, {"status_bar_h":63}) evaluates
        // natiCallJS({"event":2,"data":{"status_bar_h":63}}) in the page.
        try {
            // data_json is changed in place; a null h5_json, or the same object passed twice,
            // leaves it untouched.
            if (h5_json != null && data_json != h5_json) {
                data_json.put("data", h5_json);
            }

            // The "data" insert above happens even when there is no Activity or WebView, but
            // nothing is sent to the page then.
            if (mActivity == null || mWebview == null) {
                return;
            }
            // evaluateJavascript is posted to the UI thread, where WebView calls belong; the JSON
            // is serialized there, so it reflects the object as it is when the Runnable runs.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String script = data_json.toString();
                    Log.e(TAG, "---natiCallJS:" + script);
                    // The page must define a global natiCallJS function; no result callback is
                    // registered, so any return value is dropped.
                    mWebview.evaluateJavascript("natiCallJS(" + script + ");", null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void toast(final String msg) {
        // Posts to the UI thread so it can be called from the bridge; with no Activity it does
        // nothing.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
