/*
 * Hosts a full-screen web page as the app's main screen. onCreate sets up the window, the crash
 * and reporting SDKs, and the com.tencent.smtt WebView with its navigation client, file-chooser
 * client and JavaScript bridge, then loads a portal URL built from a timestamp, game id, channel
 * and version code. A background thread posts an update check, and its response drives
 * InstallApkCenter dialogs. The back key either sends event 100 to the page through the bridge or
 * opens an exit dialog that reports and finishes. Picked files flow from the chooser callback
 * stored in mUploadMessage to onActivityResult, which answers and clears it.
 */
package rendavik.cs.com.rendavik;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cs.csgamesdk.sdk.CSOAIDCallBack;
import com.cs.csgamesdk.util.OaIdUtils;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import rendavik.cs.com.rendavik.app.CSBoxAppCenter;
import rendavik.cs.com.rendavik.app.CSFloatWebviewJSImpl;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSExitCallback;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;
import rendavik.cs.com.rendavik.impl.ImageDowload;
import rendavik.cs.com.rendavik.util.CSExitDialog;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.CommonUtil;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.InstallApkCenter;
import rendavik.cs.com.rendavik.util.KeyBoardListener;
import rendavik.cs.com.rendavik.util.L;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;
import rendavik.cs.com.rendavik.util.WebViewUpload;
import rendavik.cs.com.rendavik.util.WebViewUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{
    /**
     * Assigned in onCreate; onResume and onPause call it without a null check, so they depend on
     * onCreate having run first.
     */
    private WebView contentWebView=null;
    private long exitTime=0;
    final int REQUEST_PHONE_STATE = 1;
    private final int READ_PHONE_REQUEST_CODE = 1;
    private  Window _window;
    /**
     * Read only by onActivityResult: together with a null Intent, a null path means nothing was
     * picked.
     */
    private  String mCameraPhotoPath = null;

    protected Activity mContext;
    /**
     * When nonzero, onActivityResult answers the upload with the camera photo path instead of the
     * picked URIs.
     */
    private long size = 0;
    /**
     * Null until onCreate; the back-key handler checks for null before forwarding event 100 to the
     * page.
     */
    private CSFloatWebviewJSImpl csFloatWebviewJS = null;
    private CSExitDialog exitDialog;
    private AudioManager.OnAudioFocusChangeListener listener;
    private String referer;//渠道id
    private String channel;
    /**
     * Sent with the start and exit events; onRequestPermissionsResult may replace it with a saved
     * or generated id.
     */
    private String device_imei;

    private AudioManager audioManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The box SDK is initialised with this activity before any other setup in onCreate.
        CSBoxAppCenter.defaultSDK().init(this);
        //设置全屏属性
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        // A transparent status bar plus the layout flags above lets the page draw under both
        // system bars, which is why the WebView gets explicit padding later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // From Android P onward, content may also extend into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
        ThirdPartyLoginUtils.initSDK(this);
        // The third argument turns off the crash SDK's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        referer = ChannelUtil.getChannelId(this);
        // The channel id is read once and published globally so other classes can read it from
        // Constants.
        Constants.CHANNID = referer;
        L.e("tag","渠道id:"+referer);
        device_imei = DevicesUtil.getIMEI(this);
        Log.e("tag","设备号："+device_imei);
        // TreeMap keeps the keys sorted; event 407 "start_app" carries the business type and the
        // device id as read at this point.
        Map<String, Object> commonExt = new TreeMap<>();
        commonExt.put("common[business_type]", "tool_phone_box");
        commonExt.put("device_imei",device_imei);
        ReportCenterManager.getInstance().reportEvent(new EventItem(407,"start_app",0,"","",true),commonExt);
        int height = getNavigationBarHeight();
        int statusBarHeight = getStatusBarHeight();
        Log.e("TAG","虚拟按键高度："+height);
        Log.e("TAG","状态栏高度："+statusBarHeight);
        mContext =MainActivity.this;
        InstallApkCenter.getInstance().init(mContext);
        // requestWindowFeature inside setTranslucentStatus must run before setContentView on the
        // next line, or the framework throws.
        setTranslucentStatus();
        setContentView(R.layout.activity_main);
        KeyBoardListener.getInstance(this).init();
        contentWebView = this.findViewById(R.id.webview);
        contentWebView.setBackgroundColor(Color.BLACK);
        // Top padding is the status bar height and bottom padding the navigation bar height, both
        // read from system dimens; each is 0 when that resource does not exist.
        contentWebView.setPadding(0,getStatusBarHeight(),0,getNavigationBarHeight());
        contentWebView.setFitsSystemWindows(false);//true不全屏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Remote debugging of page content is enabled only when the APK is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        contentWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentWebView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentWebView.getRootView().getHeight();
                // Example: a root height of 2400 with a visible bottom of 1500 gives 900 > 360, so
                // the keyboard counts as shown and the bottom padding is dropped; a visible bottom
                // of 2280 gives 120, so the navigation-bar padding is restored.
                int keypadHeight = screenHeight - r.bottom;

                // 虚拟键盘的高度一般最小大于屏幕的 15%
                if (keypadHeight > screenHeight * 0.15) {
                    // 键盘显示，调整 WebView 的布局
                    Log.d("Keyboard", "Keyboard shown, height: " + keypadHeight);
                    contentWebView.setPadding(0,getStatusBarHeight(),0,0);
                } else {
                    Log.d("Keyboard", "Keyboard hidden");
                    contentWebView.setPadding(0,getStatusBarHeight(),0,getNavigationBarHeight());
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets pages inside this WebView keep cookies set by other domains.
            CookieManager.getInstance().setAcceptThirdPartyCookies(contentWebView,true);
        }
        WebViewUtils.getIntance().webviewSetting(contentWebView,this);
        contentWebView.setWebViewClient(webViewClient);
        chromeClient = new WebViewUpload(this);
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A chooser callback still pending from an earlier request is answered with null
                // before it is replaced, so the page is not left waiting on it.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = filePathCallback;
                Log.e("FileCooserParams => ", filePathCallback.toString());
                // Opens a picker for one or more images; the result comes back to onActivityResult
                // under INPUT_FILE_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select images"), INPUT_FILE_REQUEST_CODE);
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            }
        });
        contentWebView.setWebChromeClientExtension(new ProxyWebChromeClientExtension() {
            @Override
            public void openFileChooser(android.webkit.ValueCallback<Uri[]> valueCallback, String s, String s1) {

            }
        });
        // Long presses on the page go to ImageDowload, which receives the WebView as well.
        ImageDowload imageDowload = new ImageDowload(this,contentWebView);

        contentWebView.setOnLongClickListener(imageDowload);

        // The millisecond timestamp makes each launch URL distinct; the other parameters come from
        // ChannelUtil.
        final  String loadURL=new StringBuilder("https://portal.example/?timestamp=").
                append(System.currentTimeMillis()).append("&gameid=")
                .append(ChannelUtil.getGameId(this)).append("&channel=")
                .append(ChannelUtil.getChannel(this)).append("&versionCode=")
                .append(ChannelUtil.getloginVersionCode(this))
                .toString();
        Log.e("TAG",loadURL);
        // An HTTPS page may not load HTTP subresources.
        contentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        contentWebView.getSettings().setUseWideViewPort(true);
        contentWebView.loadUrl(loadURL);
        csFloatWebviewJS = new CSFloatWebviewJSImpl(this,contentWebView,loadURL);
        // The page reaches the bridge under the name CSFloatWebviewJSImpl; the bridge also
        // receives the launch URL.
        contentWebView.addJavascriptInterface(csFloatWebviewJS,"CSFloatWebviewJSImpl");
        contentWebView.setVisibility(View.VISIBLE);
        ReportCenterManager.getInstance().gameOnline(this);

        // The update request runs off the UI thread; its UI work is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestUpDate();
            }
        }).start();


        // OAID is fetched only when none is cached yet, and the callback hands it to the reporting
        // manager.
        if (TextUtils.isEmpty(OaIdUtils.getOAID())) {
            OaIdUtils.initOAID(this, new CSOAIDCallBack() {
                @Override
                public void getOAIDSuccess(String oaid) {
                    Log.e("CSApplication", "oaid12:" + oaid);
                    ReportCenterManager.getInstance().setOaid(oaid);
                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("tag","onResume");
        contentWebView.onResume();
        //激活webview为活跃状态，能正常支持js的动画。注意：是webview
        if(contentWebView!=null){
            // resumeTimers applies to the JavaScript timers of all WebViews in the process, not
            // just this one.
            contentWebView.resumeTimers();
        }
        ReportCenterManager.getInstance().onResume(this);
    }

    @Override
    public void onStop() {
        Log.e("tag","stop");
        super.onStop();
        ReportCenterManager.getInstance().onStop(this);
    }

    /**
     * 去掉标题栏并保持屏幕常亮
     */
    private void setTranslucentStatus() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**************************限定跳转的========************/
    private WebViewClient webViewClient=new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("shouldOverrideUrl","---shouldOverrideUrlLoading---"+url);
            // Payment-app schemes are handed to an external app via ACTION_VIEW when that app is
            // installed, or else a toast asks the user to install it. Exceptions such as no
            // matching activity are swallowed, and returning true stops the WebView from loading
            // the scheme itself.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    if (CommonUtil.isAlipayInstall(MainActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, "请安装支付宝客户端", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }
                return true;
            }else if(url.startsWith("weixin://wap/pay?")){
               try{
                   if(CommonUtil.isWxInstall(MainActivity.this)){
                       Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                       startActivity(intent);
                   }else{
                       Toast.makeText(MainActivity.this, "请安装微信客户端", Toast.LENGTH_LONG).show();
                   }
               }catch (Exception e){

               }
                return true;
            }else if(url.startsWith("http") || url.startsWith("https")){
                // Any http or https link is reloaded in place with a fixed Referer header;
                // returning true replaces the WebView's default navigation.
                Map<String,String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "https://referer.example/");
                view.loadUrl(url, extraHeaders);
                return true;
            }else{

                // URLs with any other scheme are consumed and never loaded.
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // On a certificate error the load is cancelled, so the page is not shown.
            sslErrorHandler.cancel();
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            Log.e("KEYCODE_BACK","0");
        // Only a back key-down is handled here, and Constants.ISH5PAGESDK picks the mode. In page
        // mode {"event":100} goes to the page through natiCallJS, with any error ignored. Both
        // branches return true, so the default back action never finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
           if(Constants.ISH5PAGESDK){
               Log.e("KEYCODE_BACK","1");
               if (csFloatWebviewJS != null) {
                   try {
                       JSONObject eventWebview = new JSONObject();
                       eventWebview.put("event", 100);
                       Log.e("KEYCODE_BACK","event:"+100);
                       csFloatWebviewJS.natiCallJS(eventWebview,null);
                   } catch (Throwable ignored) {
                   }
               }
           }else{
               Log.e("KEYCODE_BACK","2");
               // A new dialog is built on each back press; keeping it in the field lets onDestroy
               // dismiss it.
               exitDialog = new CSExitDialog(MainActivity.this);
               exitDialog.setExiCallback(new CSExitCallback() {
                   @Override
                   public void onExit() {
                       Map<String, Object> commonExt = new TreeMap<>();
                       commonExt.put("common[business_type]", "tool_phone_box");
                       commonExt.put("device_imei",device_imei);
                       // Event 438 "exit_box" is reported, then finish runs 800 ms later on the
                       // main looper.
                       ReportCenterManager.getInstance().reportEvent(new EventItem(438,"exit_box",0,"","",true),commonExt);

                       new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               finish();
                           }
                       }, 800L);
                   }
               });
               exitDialog.show();
           }
            return true;
        } else return super.onKeyDown(keyCode, event);
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 is the storage request made below; any answer to it sets WRITE_PERMISSION to 1
        // regardless of grantResults.
        if (requestCode ==0){
            Constants.WRITE_PERMISSION = 1;
        }
        if (requestCode ==1){
            // Code 1 matches REQUEST_PHONE_STATE. If either storage permission is still missing,
            // both are requested under code 0, which then reaches the branch above.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permissions2 = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(this, permissions2, 0);
            }
            // A saved "randomIMEI" always wins over the real IMEI. With none saved, the IMEI is
            // kept when non-empty; otherwise "dev-" plus a random UUID is generated and saved, so
            // later launches reuse it. Any exception sets the id to "XXXX".
            try {
                device_imei = DevicesUtil.getIMEI(this);
                // 如果手机唯一标示为空, 创建一个唯一标识
                if (TextUtils.isEmpty(String.valueOf(SharedPreferenceUtil.getPreference(this, "randomIMEI", "")))) {
                    if (TextUtils.isEmpty(device_imei)) {
                        device_imei = "dev-" + UUID.randomUUID().toString();
                        SharedPreferenceUtil.savePreference(this,"randomIMEI",device_imei);
                    }
                }else {
                    device_imei = String.valueOf(SharedPreferenceUtil.getPreference(this, "randomIMEI", ""));
                }
            }catch (Exception e){
                device_imei = "XXXX";
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reporting manager and install center are released before the WebView is destroyed.
        ReportCenterManager.getInstance().onDestroy(this);
        InstallApkCenter.getInstance().release(this);
        if (contentWebView != null){
            contentWebView.destroy();
        }
        if (exitDialog != null){
            // Dismissing a dialog that is still showing keeps its window from outliving the
            // destroyed activity.
            exitDialog.dismiss();
            exitDialog = null;
        }
    }


    /**
     * Shares the value 1 with the phone permission request, but that result arrives through
     * onRequestPermissionsResult, not here.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private WebViewUpload chromeClient;
    /**
     * The page's pending chooser callback; it must be answered once and then set to null, as each
     * branch of onActivityResult does.
     */
    private ValueCallback<Uri[]> mUploadMessage;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult","onActivityResult****************requestCode:"+requestCode +" resultCode:"+resultCode);
        // Install-permission results are routed to InstallApkCenter and handled nowhere else.
        if (requestCode== Constants.REQUEST_INSTALL_PERMISSION){
            InstallApkCenter.getInstance().onActivityResult(requestCode,resultCode,data);
            return;
        }
        if (requestCode == INPUT_FILE_REQUEST_CODE && mUploadMessage != null) {
            if (data == null && mCameraPhotoPath == null) {
                // Answering null tells the page that no file was chosen.
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }else {
                // This starting count matters only for the ClipData branch below. Example: three
                // picked images give a ClipData item count of 3, so a three-slot array is filled.
                // A single pick without ClipData is replaced by a one-element array built from
                // getDataString.
                Integer count = (data == null || data.getDataString() == null) ? 1 : data.getDataString().length() - 1;
                Uri[] resultss;
                ClipData clipData = null;
                try {
                    // With a null Intent this throws, the exception is logged, and clipData stays
                    // null.
                    clipData = data.getClipData();
                } catch (Exception e) {
                    Log.e("Error!",e.getLocalizedMessage());
                }


                if (clipData == null && data != null && data.getDataString() != null) {
                    count = data.getDataString().length();
                } else if (clipData != null) {
                    count = clipData.getItemCount();
                }
                // Any result other than RESULT_OK delivers null, which the page treats as a
                // cancelled pick.
                resultss = resultCode == Activity.RESULT_OK ? new Uri[count] : null;

                if (resultCode == Activity.RESULT_OK) {

                    if (size != 0) {
                        if (mCameraPhotoPath != null) {
                            // When size is nonzero and a camera path exists, that single path is
                            // the whole answer.
                            resultss = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    } else if (data.getClipData() == null) {
                        resultss = new Uri[]{Uri.parse(data.getDataString())};
                    } else{
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            resultss[i] = item.getUri();
                        }
                    }
                }
                mUploadMessage.onReceiveValue(resultss);
                mUploadMessage = null;
                Log.e("tag","results的值："+resultss);

            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
            Log.e("onActivityResult","super");
        }
    }


    @Override
    protected void onPause() {
        Log.e("tag","onPause");
        super.onPause();
        // Pauses the page's WebView with the activity.
        contentWebView.onPause();
    }
    private File createImageFile() throws IOException {
        // createTempFile appends random characters to the "JPEG_yyyyMMdd_HHmmss_" prefix and adds
        // ".jpg", so two calls within the same second still get different files in the public
        // Pictures directory.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName,".jpg",storageDir);
        return imageFile;
    }



    /**
     * 获取虚拟按键的高度
     * @return
     */
    public int getNavigationBarHeight() {
        int result = 0;
        // Looks up the framework dimen by name; an identifier of 0 means the resource does not
        // exist and the height stays 0.
        int resourceId = getResources().getIdentifier("navigation_bar_height","dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取状态栏高度
     * @return
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Same lookup as getNavigationBarHeight, but for the framework's status-bar dimen.
        int resourceId = getResources().getIdentifier("status_bar_height","dimen","android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /*
      用于检测更新
     */
    private void requestUpDate() {
        HashMap<String, Object> params = new HashMap<>();
        // POSTs an empty parameter map; the response is handled only when it is non-empty.
        CSHttpRequestAsyTask.newInstance().doPost("https://api.portal.example/api/info/v1/gamehub_version", params, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String responseString) {
                try {
                    if (TextUtils.isEmpty(responseString)) {
                        return;
                    }
                    Log.e("tag", "requestUpDate:" + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Only code 0 is handled. The "data" field is itself a JSON string that is
                    // parsed again, and only types 1 and 2 lead to any action.
                    int code = jsonObject.optInt("code");
                    if (code==0) {
                        JSONObject data = new JSONObject((jsonObject.optString("data")));//数据内容
                        String version = data.optString("version");//版本号
                        String url = data.optString("url");
                        String remark = data.optString("remark");
                        int type = data.optInt("type");

                        if (type==1||type==2) {
                            InstallApkCenter.getInstance().mType = type;
                            // isUpdata decides whether the server version is newer than the
                            // installed one. If it is not, saved download data is cleared.
                            if (DevicesUtil.isUpdata(mContext, version)){

                                // Example: a stored download version "2.1" with a download id of
                                // 42 and a server "2.1" shows the download-finished dialog; a
                                // server "2.2", or any id of 0 or less, shows the update dialog
                                // instead.
                                if (!version.equals(InstallApkCenter.getInstance().getSharePreDwonloadVersionCode()) ||
                                        InstallApkCenter.getInstance().getFinalDwonloadID() <= 0){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The version is stored in tempSaveVersionCode before
                                            // the dialog opens, so the install center has it when
                                            // a download starts from that dialog.
                                            InstallApkCenter.getInstance().tempSaveVersionCode = version;
                                            InstallApkCenter.getInstance().jumpCSUpdateDialog(remark, url,type);
                                        }
                                    });
                                } else {
                                    InstallApkCenter.getInstance().jumpDownFinishDialog();
                                }
                            }else {
                                InstallApkCenter.getInstance().cleanSaveData();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Only JSON errors are caught here; they are logged and no dialog is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }

        });
    }
}
