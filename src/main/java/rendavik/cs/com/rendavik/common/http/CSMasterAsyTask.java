/*
 * Sends a form-encoded POST on a new thread and delivers the result on the main thread. doPost
 * starts the thread, and post builds the body and reads the reply. Any failure makes post return
 * null, which becomes onCancel; any text becomes onResponse. Each call gets its own thread, with
 * no queue or limit.
 */
package rendavik.cs.com.rendavik.common.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST：在子线程请求，结果回到主线程。返回内容交给 onResponse，失败交给 onCancel。
 */
public class CSMasterAsyTask {
    private static final String TAG = "CSMasterAsyTask";
    /**
     * The handler is bound to the main looper, so callbacks run on the UI thread whichever thread
     * calls doPost.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CSMasterAsyTask newInstance() {
        return new CSMasterAsyTask();
    }

    public void doPost(final String url, final Map<String, ?> params, final CSMasterHttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = post(url, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // post returns null for every failure. An empty 200 body still counts as
                        // success and arrives as empty text.
                        if (result == null) {
                            callBack.onCancel();
                        } else {
                            callBack.onResponse(result);
                        }
                    }
                });
            }
        }).start();
    }

    private String post(String url, Map<String, ?> params) {
        HttpURLConnection con = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                // Keys and values are URL-encoded as UTF-8, and values go through String.valueOf,
                // so a null value is sent as the text null. For example, entries a=1 and b=x y
                // become a=1&b=x+y, in the map's own iteration order.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = con.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, counts as failure.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " -> " + con.getResponseCode());
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            in.close();
            return baos.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url + " -> " + e);
            return null;
        } finally {
            // disconnect runs after success, after an error status and after an exception.
            if (con != null) con.disconnect();
        }
    }
}
