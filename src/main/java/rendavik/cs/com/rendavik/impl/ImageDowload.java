/*
 * Long-press handler for a web view. When the pressed element is an image, it asks whether to save
 * it, then downloads the image URL on a background thread into the public Pictures directory and
 * shows the outcome in a toast on the UI thread.
 */
package rendavik.cs.com.rendavik.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 长按页面里的图片时询问是否保存，确定后把图片存到相册（Pictures）目录。
 */
public class ImageDowload implements View.OnLongClickListener {
    private final Activity mActivity;
    private final WebView mWebView;

    public ImageDowload(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = mWebView.getHitTestResult();
        // Returning false for anything but an image leaves the long press to default handling.
        // Returning true marks it consumed before the user even answers the dialog.
        if (result == null || (result.getType() != WebView.HitTestResult.IMAGE_TYPE
                && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            return false;
        }
        // The URL is taken from the hit test when the press happens and is kept for the save
        // button.
        final String imageUrl = result.getExtra();
        new AlertDialog.Builder(mActivity)
                .setMessage("保存图片到相册？")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download runs off the main thread because Android forbids network
                        // access on it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveImage(imageUrl);
                            }
                        }).start();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return true;
    }

    private void saveImage(String imageUrl) {
        String msg;
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // The file name is the text after the last slash with any query cut off, so
            // /a/b.png?x=1 gives b.png. A URL ending in a slash gives an empty name, and a
            // current-millis .png name is used instead. An existing file with the same name is
            // overwritten.
            String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1).split("\\?")[0];
            File file = new File(dir, name.isEmpty() ? System.currentTimeMillis() + ".png" : name);
            InputStream in = new URL(imageUrl).openStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            msg = "图片已保存至" + file.getAbsolutePath();
        } catch (Exception e) {
            // Every failure, whether network, storage or permission, gives the same message.
            msg = "图片保存失败";
        }
        final String toast = msg;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
