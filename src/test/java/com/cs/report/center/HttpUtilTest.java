/*
 * Robolectric tests for HttpUtil. They cover GET results delivered to HttpCallbackListener, from
 * stub servers and a loopback server, along with building signed report bodies and query strings
 * and turning JSON into maps. The get helper turns either callback into one string on a queue, so
 * each outcome is compared as text.
 */
package com.cs.report.center;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.okhttp.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /**
     * Gives "code N" on success, where N is -9 when the body has no code field, or the raw error
     * text on failure; it gives null when neither callback fires within 10 seconds.
     */
    private static String get(String url) throws Exception {
        BlockingQueue<String> q = new LinkedBlockingQueue<>();
        HttpUtil.sendGetRequest(url, null, new HttpCallbackListener() {
            @Override
            public void onSuccess(JSONObject j) {
                q.add("code " + j.optInt("code", -9));
            }

            @Override
            public void onFailure(String error) {
                q.add(error);
            }
        });
        return q.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void getPassesJsonBodyOrErrorToListener() throws Exception {
        StubServers.start();
        assertEquals("code 0", get("https://api.portal.example/api/info/v1/gamehub_version"));
        // Status 200 can still be a failure, reported as "200_"; an unreachable port 1 gives
        // "-1002_IOException" over both https and http.
        assertEquals("200_", get("https://wvw.gamebox-cn.example/api/qq_group.php?game=none"));
        assertEquals("-1002_IOException", get("https://127.0.0.1:1/"));
        assertEquals("-1002_IOException", get("http://127.0.0.1:1/"));
    }

    /**
     * The JVM accepts a URL stream handler factory only once, so a second call in the same JVM
     * throws Error, and the factory stays in force for later tests there.
     */
    @Test
    public void plainHttpGetStaysGetOnAndroidsHttpStack() throws Exception {
        // Android's http stack, unlike the JVM's, sends a GET with output mode on as a POST
        URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new HttpHandler() : null);
        BlockingQueue<String> methods = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress
        // for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            methods.add(exchange.getRequestMethod());
            byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertEquals("code 0", get("http://127.0.0.1:" + server.getAddress().getPort() + "/log"));
            assertEquals("GET", methods.poll());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void buildRequestBodySplitsCommonAndSignsOnlyWithKey() throws Exception {
        Map<String, Object> p = new TreeMap<>();
        p.put("common[eid]", "e");
        p.put("n", 5);
        p.put("x", null);
        String json = "{\"common\":{\"eid\":\"e\"},\"report\":{\"n\":\"5\",\"x\":\"\"},\"table\":\"datacenter\"}";
        // Keys written as common[x] go under common as x; every other value becomes a string under
        // report, with null becoming "", and table is fixed to datacenter. r[0] is the encrypted
        // JSON and r[1] its HMAC-MD5 under key k.
        String[] r = HttpUtil.getInstance().buildRequestBody(false, p, "k");
        assertEquals(CSAes.getInstance().encryptByKey(false, json), r[0]);
        assertEquals(TrackingUtil.getInstance().hmacMd5(json, "k"), r[1]);
        // With an empty key, both the body and the signature come back as empty strings.
        assertArrayEquals(new String[]{"", ""}, HttpUtil.getInstance().buildRequestBody(false, p, ""));
    }

    @Test
    public void paramsGetAndPostBuildQueries() {
        Map<String, Object> p = new TreeMap<>();
        // An empty map gives null from both builders, while a null map returns the URL unchanged.
        assertNull(HttpUtil.paramsGet(p, ""));
        assertEquals("u", HttpUtil.paramsGet(null, "u"));
        assertNull(HttpUtil.paramsPost(p));
        p.put("a", "x y");
        p.put("b", 2);
        // paramsPost form-encodes its values, so the space in "x y" becomes +, and pairs follow
        // the TreeMap's key order.
        assertEquals("a=x+y&b=2", HttpUtil.paramsPost(p));
        p.put("common[uid]", "9");
        String json = "{\"common\":{\"uid\":\"9\"},\"report\":{\"a\":\"x y\",\"b\":\"2\"}}";
        // Once a common[...] key is present, paramsGet sends everything as one URL-encoded JSON
        // value in a data parameter.
        assertEquals("u?data=" + URLEncoder.encode(json, StandardCharsets.UTF_8), HttpUtil.paramsGet(p, "u"));
    }

    @Test
    public void jsonToMapSortsKeysAndKeepsJsonValues() {
        // Keys come back in sorted order, nested objects stay JSONObject, JSON null stays
        // JSONObject.NULL, and text that won't parse gives an empty map.
        Map<String, Object> m = HttpUtil.jsonToMap("{\"b\":1,\"a\":{\"c\":2},\"n\":null}");
        assertEquals("[a, b, n]", m.keySet().toString());
        assertTrue(m.get("a") instanceof JSONObject);
        assertSame(JSONObject.NULL, m.get("n"));
        assertTrue(HttpUtil.jsonToMap("oops").isEmpty());
    }
}
