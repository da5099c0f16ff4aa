/*
 * Handles file-input requests from the WebView by opening a system chooser for images.
 * openFileChooser stores the page's callback and starts the chooser with REQUEST_CODE. The host
 * activity's result must then reach uploadImgFromSysPhotos, which hands the picked Uri, or null,
 * to that callback and clears it.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.sdk.WebChromeClient;

/**
 * 实现文件上传功能(）
 */
public class WebViewUpload extends WebChromeClient {

    private Activity mActivity;
    /**
     * Holds the pending callback between goToPhotos and uploadImgFromSysPhotos; it must be set
     * before the latter runs.
     */
    private ValueCallback<Uri> mUploadMessage;
    public final static int REQUEST_CODE = 10001;

    public WebViewUpload(Activity activity) {
        System.out.println("cs9377box");
        mActivity = activity;
    }


    public void openFileChooser(ValueCallback uploadMsg) {
        System.out.println("cs9377box cs9377box");
        mUploadMessage = uploadMsg;
        goToPhotos();
    }

    /**
     * Both overloads ignore acceptType and capture, so the chooser always asks for images.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg);
    }

    /**
     * Reports the request as handled but only logs; no chooser is opened from here.
     */
    public boolean onShowFileChooser(IX5WebViewBase view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        System.out.println("cs9377box cs9377box");
        return true;
    }

    /**
     * 访问系统相册进行上传操作
     */
    public void goToPhotos() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(intent, "选择操作"),
                REQUEST_CODE);
    }

    /**
     * 访问系统相册进行文件上传的处理方法
     */
    public void uploadImgFromSysPhotos(int resultCode, Intent intent) {
        Uri result = null;
        // A cancelled pick or a missing intent still completes the callback, with null.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }

}
