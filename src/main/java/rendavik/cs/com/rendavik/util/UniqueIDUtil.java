/*
 * Looks up a stored unique id by trying three sources in turn: a static in-memory copy, the
 * "CSUNIQUEID" preference, and a hidden ".csunique" file at the external storage root. The file is
 * read only when WRITE_EXTERNAL_STORAGE is granted and storage is mounted. The callback form also
 * saves an id found in the file back to the preference, while the returning form does not.
 * writeFile and readFile are the plain file helpers for that path.
 */
package rendavik.cs.com.rendavik.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import cn.jpush.android.helper.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class UniqueIDUtil {

    /**
     * Caches the id for the process. After a failed lookup it may hold an empty string, and then
     * the next call searches all the sources again.
     */
    private static String uniqueid;

    /**
     * The callback fires only when an id is found; when every source is empty it is never called.
     */
    public static void getUniqueId(Context context, CSCallback<String> callback) {
        if (!TextUtils.isEmpty(uniqueid)) {
            callback.onSuccess(1, uniqueid);
            return;

        }

        uniqueid = (String) SharedPreferenceUtil.getPreference(context, "CSUNIQUEID", "");

        if (TextUtils.isEmpty(uniqueid)) {
            if (verifyStoragePermissions(context) && !TextUtils.isEmpty(getSDPath())) {
                uniqueid = readFile(getSDPath() + File.separator + ".csunique");
                if (!TextUtils.isEmpty(uniqueid)) {
                    // Copying the file value into preferences lets later starts find the id
                    // without needing the storage permission.
                    SharedPreferenceUtil.savePreference(context, "CSUNIQUEID", uniqueid);
                }
            }
        }
        Logger.d("csgame", "uniqueid:" + uniqueid);
        if (!TextUtils.isEmpty(uniqueid)) {
            callback.onSuccess(1, uniqueid);
        }
    }

    public static String getUniqueId(Context context) {
        if (!TextUtils.isEmpty(uniqueid)) {
            return uniqueid;

        }

        uniqueid = (String) SharedPreferenceUtil.getPreference(context, "CSUNIQUEID", "");

        if (TextUtils.isEmpty(uniqueid)) {
            if (verifyStoragePermissions(context) && !TextUtils.isEmpty(getSDPath())) {
                // Unlike the callback form, an id read from the file is not saved to preferences
                // here.
                uniqueid = readFile(getSDPath() + File.separator + ".csunique");
            }
        }
        return uniqueid;

    }


    /**
     * Returns the empty string when external storage is not mounted, and callers test for that
     * before building a path.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        if (sdDir == null) {
            return "";
        }
        return sdDir.toString();
    }

    /**
     * Only checks whether WRITE_EXTERNAL_STORAGE is granted; it never asks the user for it.
     */
    public static boolean verifyStoragePermissions(Context context) {

        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates any missing parent directories and the file, then overwrites its contents with the
     * UTF-8 bytes of str. Every exception is printed and swallowed, and the method returns true in
     * every case.
     */
    public static boolean writeFile(String filePath, String str) {
        File file = new File(filePath);
        File fileParent = new File(file.getParent());
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(str.getBytes(StandardCharsets.UTF_8));//这里以字节的形式写入文件
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Returns the empty string when the path is missing or is a directory. Bytes are read in
     * 1024-byte chunks, and each chunk is decoded separately with the platform default charset. A
     * read error is printed, and whatever was read so far is returned.
     */
    public static String readFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        //创建字节输入流
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = bis.read(buff)) > 0) {
                String tmp = new String(buff, 0, len);
                sb.append(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
