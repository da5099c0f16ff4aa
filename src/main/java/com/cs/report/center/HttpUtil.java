/*
 * Sends report data over HTTP in the background and hands results back through an
 * HttpCallbackListener. The GET path packs a parameter map into a single URL-encoded "data" query
 * value (a JSON object with "common" and "report" parts) and reports the body, status or a
 * negative error code through onResponse. The POST path signs and encrypts the same kind of map
 * with buildRequestBody, adds timestamped key headers, and reports the parsed JSON reply through
 * onSuccess or a short error string through onFailure. Both paths run on one shared fixed thread
 * pool. The POST methods are instance methods reached through the lazily created singleton.
 */
package com.cs.report.center;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    public static final String TAG = "TrackingRP";

    /**
     * Read only once, when the class initializes threadPool, so assigning a new value later does
     * not resize the pool.
     */
    public static int POOL_SIZE = 8;
    /**
     * Each send method wraps its work in a Thread object but submits it as a Runnable, so that
     * Thread is never started itself. The pool's workers run it, at most POOL_SIZE at a time, and
     * later submissions wait in the pool's queue.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(POOL_SIZE);
    public static volatile HttpUtil instance = null;

    /**
     * Uses double-checked locking. The volatile field makes a fully constructed instance visible
     * to other threads, and the second null check inside the lock stops two racing callers from
     * each creating one.
     */
    public static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    public static TrustManager trustAllManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
            return;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
            return;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * Gives the listener an empty body plus the local error code and message. Nothing happens when
     * listener is null.
     */
    public static void notifyError(HttpCallbackListener listener, int code, String msg) {
        if (null != listener) {
            listener.onResponse("", code, msg);
        }
    }

    /**
     * The TreeMap makes keys iterate in sorted order. If content is not a valid JSON object, the
     * JSONObject constructor throws before any key is read, so an empty map is returned. Nested
     * objects and arrays stay as JSONObject and JSONArray values and are not converted to maps.
     */
    public static Map<String, Object> jsonToMap(String content) {
        Map<String, Object> map = new TreeMap<>();
        try {
            JSONObject jsonObj = new JSONObject(content);
            Iterator<?> it = jsonObj.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                map.put(key, jsonObj.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns a two-element array to match buildRequestBody's shape: the plain JSON text, and
     * always "" in the second slot. No encryption or signing happens here.
     */
    public static String[] map2json(Map<String, Object> paramMap, boolean loginFlag, String secretKey) {
        JSONObject jsonCommon = new JSONObject();
        JSONObject jsonRq = new JSONObject();
        JSONObject jsonTotal = new JSONObject();
        try {
            // "common[x]" keys go to common as "x", the others to the report, as in buildRequestBody
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                String key = entry.getKey();
                // A null value becomes "" and any other value becomes its String.valueOf form, so
                // an Integer 5 is stored as "5".
                String value = null == entry.getValue() ? "" : String.valueOf(entry.getValue());
                if (key.startsWith("common")) {
                    // Keeps the text between the first '[' and the last character, so
                    // "common[uid]" becomes "uid" inside the common object.
                    jsonCommon.put(key.substring(key.indexOf("[") + 1, key.length() - 1), value);
                } else {
                    jsonRq.put(key, value);
                }
            }
            jsonTotal.put("common", jsonCommon);
            jsonTotal.put("report", jsonRq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[]{jsonTotal.toString(), ""};
    }

    /**
     * Because the method is static synchronized, it locks HttpUtil.class and so also excludes
     * concurrent paramsPost calls. It returns null for an empty URL. For a null or empty map it
     * returns the URL unchanged. Otherwise it returns url + "?data=" + the URL-encoded JSON, e.g.
     * {"common[a]":1,"b":"x"} becomes data={"common":{"a":"1"},"report":{"b":"x"}} after decoding.
     */
    public static synchronized String paramsGet(Map<String, Object> prams, String urlRq) {
        if (TextUtils.isEmpty(urlRq)) {
            return null;
        }
        if (null == prams) {
            prams = new HashMap<>();
        }

        if (prams.size() <= 0) {
            if (!TextUtils.isEmpty(urlRq)) {
                return urlRq;
            }
        }

        // The query carries only this one "data" key, so the loop below runs once.
        Map<String, Object> params = new HashMap<>();
        params.put("data", map2json(prams, true, "")[0]);

        StringBuilder sbParams = new StringBuilder(urlRq);
        sbParams.append("?");
        for (String item : params.keySet()) {
            try {
                sbParams.append(item);
                sbParams.append("=");
                // UTF-8 is a charset every Java platform must support, so the catch below does not
                // fire in practice.
                sbParams.append(URLEncoder.encode(params.get(item).toString(), "UTF-8"));
                sbParams.append("&");
            } catch (UnsupportedEncodingException e1) {
                Log.d(TAG, e1.getLocalizedMessage());
            }

        }
        // Drops the trailing '&' appended after the last pair.
        sbParams.deleteCharAt(sbParams.length() - 1);
        return sbParams.toString();
    }

    /**
     * Builds a form-style "k1=v1&k2=v2" string in the map's iteration order, with only the values
     * URL-encoded. It returns null for a null or empty map.
     */
    public static synchronized String paramsPost(Map<String, Object> prams) {
        if (null != prams && prams.size() > 0) {
            StringBuilder sbParams = new StringBuilder();
            for (String item : prams.keySet()) {
                try {
                    sbParams.append(item);
                    sbParams.append("=");
                    sbParams.append(URLEncoder.encode(prams.get(item).toString(), "UTF-8"));
                    sbParams.append("&");
                } catch (UnsupportedEncodingException e1) {
                    Log.d(TAG, e1.getLocalizedMessage());
                }
            }
            sbParams.deleteCharAt(sbParams.length() - 1);
            return sbParams.toString();
        }
        return null;
    }

    /**
     * Runs on the pool, so it returns before the request is made. The listener is called on a pool
     * thread, not the caller's thread.
     */
    public static void sendGetRequest(final String urlRq, final Map<String, Object> prams, final HttpCallbackListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                if (urlRq.regionMatches(true, 0, "http://", 0, 7)) {
                    try {
                        String url = paramsGet(prams, urlRq);
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(getTimeout());
                        connection.setReadTimeout(10000);
                        connection.setDoInput(true);
                        // no body: output mode would turn the GET into a POST
                        connection.setDoOutput(false);
                        // Sends the request and reads the status line. For a status of 400 or
                        // above, getInputStream throws IOException, so such replies reach the
                        // listener as -1002 rather than with their status.
                        int responseCode = connection.getResponseCode();
                        InputStream in1 = connection.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(in1);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        while ((len = bis.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        bis.close();
                        in1.close();
                        // Decodes with the platform default charset.
                        String res = baos.toString();
                        listener.onResponse(res, responseCode, "");
                    } catch (SocketTimeoutException e) {
                        notifyError(listener, -1000, "SocketTimeoutException");
                    } catch (MalformedURLException e1) {
                        notifyError(listener, -1001, "MalformedURLException");
                    } catch (IOException e) {
                        notifyError(listener, -1002, "IOException");
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } else {
                    HttpsURLConnection connection1 = null;
                    try {
                        SSLContext sc = SSLContext.getInstance("TLS");
                        // default trust managers: server certificates are verified
                        sc.init(null, null, null);
                        String url = paramsGet(prams, urlRq);
                        connection1 = (HttpsURLConnection) new URL(url).openConnection();
                        connection1.setRequestMethod("GET");
                        connection1.setConnectTimeout(getTimeout());
                        connection1.setReadTimeout(10000);
                        // Makes this connection use the TLS context built above instead of the
                        // default socket factory.
                        connection1.setSSLSocketFactory(sc.getSocketFactory());
                        int responseCode = connection1.getResponseCode();
                        InputStream in1 = connection1.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(in1);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        while ((len = bis.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        bis.close();
                        in1.close();
                        String res = baos.toString();
                        listener.onResponse(res, responseCode, "");
                    } catch (SocketTimeoutException e) {
                        notifyError(listener, -1000, "SocketTimeoutException");
                    } catch (MalformedURLException e1) {
                        notifyError(listener, -1001, "MalformedURLException");
                    } catch (IOException e) {
                        notifyError(listener, -1002, "IOException");
                    } catch (NoSuchAlgorithmException e2) {
                        notifyError(listener, -1003, "NoSuchAlgorithmException");
                    } catch (KeyManagementException e3) {
                        notifyError(listener, -1004, "KeyManagementException");
                    } finally {
                        if (connection1 != null)
                            connection1.disconnect();
                    }
                }
            }
        });

        threadPool.submit(thread);
    }

    /**
     * The result goes to onSuccess with the parsed JSONObject on status 200, and to onFailure with
     * "<code>_<message>" on any other status and "e" on an unparsable body or an I/O failure. Other exceptions,
     * including those from buildRequestBody, are only printed and the listener is not called.
     */
    public void sendPostRequest(final String urlRq,
                                final Map<String, Object> prams, final String secretKey,
                                final HttpCallbackListener listener) {
        Thread thread = new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                BufferedInputStream bis = null;
                HttpURLConnection con = null;

                try {
                    con = (HttpURLConnection) (new URL(urlRq)).openConnection();
                    // The same millisecond timestamp is sent in clear in Grpc-Metadata-timestamp
                    // and, prefixed with "REPORT_CENTER", encrypted in Grpc-Metadata-key. Both
                    // headers are set before the connection is opened, because request properties
                    // cannot change after that.
                    long timestamp = System.currentTimeMillis();
                    String key = "REPORT_CENTER" + String.valueOf(timestamp);
                    con.setRequestProperty("Grpc-Metadata-key", CSAes.getInstance().encrypt(key));
                    con.setRequestProperty("Grpc-Metadata-timestamp", String.valueOf(timestamp));
                    con.setRequestProperty("Accept", "application/json");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestMethod("POST");
                    con.setConnectTimeout(getTimeout());
                    con.setReadTimeout(10000);

                    con.setDoInput(true);
                    con.setDoOutput(true);
                    // Any URL containing "test" selects the test key in encryptByKey. With an
                    // empty secretKey both slots are "", so the body written below is empty.
                    String[] jsonRq = buildRequestBody(urlRq.contains("test"), prams, secretKey);
                    // key requests are sent without the signature header
                    if (!urlRq.contains("getKey")) {
                        try {
                            // hmac is empty whenever secretKey is empty, so the Sign header is sent
                            // only for requests built with a secretKey.
                            if (!TextUtils.isEmpty(jsonRq[1])) {
                                con.setRequestProperty("Sign", jsonRq[1]);
                                Log.e(TAG, "jsonRq[1]=" + jsonRq[1]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (ReportCenterManager.isLogcat) {
                        Log.e(TAG, "POSTURL=" + urlRq);
                        // This logs the encrypted body, not the plain JSON.
                        Log.e(TAG, "POSTURL=" + jsonRq[0]);
                    }
                    // getOutputStream starts the request. Headers must therefore all be set above
                    // this point.
                    PrintWriter out = new PrintWriter(con.getOutputStream());
                    if (jsonRq != null) {
                        out.print(jsonRq[0]);
                    }
                    out.flush();
                    // HttpURLConnection caches the response, so the repeated getResponseCode and
                    // getResponseMessage calls here and below do not resend the request.
                    Log.e(TAG, "getResponseCode=" + con.getResponseCode() + ",msg:" + con.getResponseMessage());

                    // Only exactly 200 counts as success. For example, 204 No Content gives
                    // onFailure("204_No Content"), and 404 gives "404_Not Found".
                    if (con.getResponseCode() != 200) {
                        listener.onFailure(String.valueOf(con.getResponseCode()) + "_" + con.getResponseMessage());
                        return;
                    }

                    InputStream in1 = con.getInputStream();
                    bis = new BufferedInputStream(in1);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = bis.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    in1.close();
                    bis.close();
                    String res = baos.toString();

                    // The reply must be a JSON object. An array or plain text goes to
                    // onFailure("e").
                    try {
                        JSONObject json = new JSONObject(res);
                        if (null != listener) {
                            listener.onSuccess(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure("e");
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    if (null != listener) {
                        listener.onFailure("e");
                    }
                } catch (MalformedURLException e1) {
                    if (null != listener) {
                        listener.onFailure("e");
                    }
                } catch (IOException e) {
                    if (null != listener) {
                        listener.onFailure("e");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The connection is released and the stream is closed on every path, including
                    // the early return for a status other than 200. Closing bis a second time
                    // after the close above has no effect.
                    if (con != null) {
                        con.disconnect();
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


        });
        threadPool.submit(thread);
    }

    public static void sendPostRequestMulti(final String urlRq,
                                            final List<String> prams,
                                            final HttpCallbackListener listener) {
    }

    /**
     * Splits prams into {"common": {...}, "report": {...}, "table": "datacenter"} and returns
     * {encrypted JSON, HMAC-MD5 of the JSON}; both are "" when secretKey is empty. prams must be
     * non-null with String keys; null values become "", other values their string form.
     */
    public String[] buildRequestBody(boolean isTest, Map prams, String secretKey) {
        // The "common[x]" naming rule is the same as in map2json. The difference is that the
        // result here carries a "table" field and is signed and encrypted.
        JSONObject jsonCommon = new JSONObject();
        JSONObject jsonRq = new JSONObject();
        JSONObject jsonTotal = new JSONObject();

        try {
            Iterator entries = prams.entrySet().iterator();

            Map.Entry entry;
            String key;
            Object value;
            String encodeValue = "";
            String valueTmp = "";
            Map<String, String> paramValues = new HashMap<>();
            while (entries.hasNext()) {
                entry = (Map.Entry) entries.next();
                key = (String) entry.getKey();
                value = entry.getValue();
                if (null == value) {
                    encodeValue = "";
                } else {
                    if (value instanceof String) {
                        encodeValue = (String) value;
                    } else {
                        // A non-String value uses its string form, e.g. Long 12 becomes "12",
                        // Boolean true becomes "true".
                        encodeValue = "" + value;
                    }
                }

                if (key.startsWith("common")) {
                    // Keeps the text between the first '[' and the last character, e.g.
                    // "common[appId]" becomes "appId".
                    jsonCommon.put(key.substring(key.indexOf("[") + 1, key.length() - 1), encodeValue);
                } else {
                    if (TextUtils.isEmpty(encodeValue)) {
                        valueTmp = "";
                    } else {
                        valueTmp = URLEncoder.encode(encodeValue, "UTF-8");
                    }
                    paramValues.put(key, valueTmp);

                    // Report values are stored unencoded. Only the JSON as a whole is encrypted
                    // later.
                    jsonRq.put(key, encodeValue);
                }
            }
            jsonTotal.put("common", jsonCommon);
            if (ReportCenterManager.isLogcat) {
                Log.e("before DATABASERESEND", jsonCommon.toString() + "," + jsonRq.toString());
            }
            jsonTotal.put("report", jsonRq);
            jsonTotal.put("table", "datacenter");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            // This is unchecked, so it escapes to sendPostRequest's generic catch, where it is
            // only printed.
            throw new RuntimeException(e);
        }

        // The MD5-based HMAC is computed over the plain JSON text. The Sign header therefore
        // covers the data before encryption, and the receiver must decrypt first to check it.
        String hmac = TextUtils.isEmpty(secretKey) ? "" : TrackingUtil.getInstance().hmacMd5(jsonTotal.toString(), secretKey);
        String dataEncrypt = "";

        try {
            // The encrypted text becomes the whole POST body. A failure here aborts the request
            // without calling the listener.
            dataEncrypt = TextUtils.isEmpty(secretKey) ? "" : CSAes.getInstance().encryptByKey(isTest, jsonTotal.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new String[]{dataEncrypt, hmac};
    }

    /**
     * This is the connect timeout in milliseconds, shared by every request method. Read timeouts
     * are set separately to 10000 at each call site.
     */
    public static int getTimeout() {
        return 20000;
    }
}
