/*
 * Captures the activity's whole window by drawing its decor view into a full-size ARGB bitmap,
 * then writes that bitmap as a PNG file named name inside path, creating the directory first; any
 * failure is logged and not rethrown.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenUtils {

    /** 把当前界面保存为 path/name 的 PNG 图片 */
    public static void screenShot(Activity activity, String path, String name) {
        try {
            View view = activity.getWindow().getDecorView();
            // The window must already be laid out, since a zero width or height makes createBitmap
            // throw, which ends in the catch.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File(path);
            dir.mkdirs();
            FileOutputStream fos = new FileOutputStream(new File(dir, name));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            Log.e("ScreenUtils", "截屏失败：" + e);
        }
    }
}
