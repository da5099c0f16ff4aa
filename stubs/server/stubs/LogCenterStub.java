// Stand-in for the log center (log-center.example, and log-center-test.example for test mode):
// hands out signing keys (/v3/getKey) and takes encrypted, signed events (/v3/log).
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LogCenterStub {
    // the log center's copy of the keys the client's CSAes uses
    private static final String HEADER_KEY = "hdr.Key.0f3a9c21";
    private static final String BODY_KEY = "log.Key.7d41e85b";
    private static final String BODY_KEY_TEST = "tst.Key.2b96c07e";
    private static final String IV = "iv.rc.3e8a51d4f6";

    private static final Set<String> KEYS = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger ISSUED = new AtomicInteger();
    private static final List<String> EVENTS = new ArrayList<>();

    private LogCenterStub() {}

    /** The decrypted JSON text of every accepted event, oldest first (a copy). */
    @SuppressWarnings("unchecked")
    public static List<String> events() {
        Class<?> sys = StubServers.systemCopy(LogCenterStub.class);
        if (sys != null) return (List<String>) StubServers.call(sys, "events");
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Forgets every key issued so far: the client's key becomes stale. */
    public static void forgetKeys() {
        Class<?> sys = StubServers.systemCopy(LogCenterStub.class);
        if (sys != null) StubServers.call(sys, "forgetKeys");
        else KEYS.clear();
    }

    /** How many keys getKey has issued since the JVM started. */
    public static int keysIssued() {
        Class<?> sys = StubServers.systemCopy(LogCenterStub.class);
        return sys != null ? (Integer) StubServers.call(sys, "keysIssued") : ISSUED.get();
    }

    static void getKey(HttpExchange ex) throws IOException {
        StubServers.body(ex);
        if (!headerOk(ex)) {
            StubServers.reply(ex, 403, "{\"code\":2,\"msg\":\"bad Grpc-Metadata-key\"}");
            return;
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        KEYS.add(key);
        ISSUED.incrementAndGet();
        StubServers.reply(ex, 200, "{\"code\":0,\"data\":{\"key\":\"" + key + "\"}}");
    }

    static void log(HttpExchange ex) throws IOException {
        String body = StubServers.body(ex);
        if (!headerOk(ex)) {
            StubServers.reply(ex, 403, "{\"code\":2,\"msg\":\"bad Grpc-Metadata-key\"}");
            return;
        }
        boolean test = String.valueOf(ex.getRequestHeaders().getFirst("Host")).startsWith("log-center-test.");
        String json;
        JSONObject event;
        try {
            json = decrypt(test ? BODY_KEY_TEST : BODY_KEY, body);
            event = new JSONObject(json);
        } catch (Exception e) {
            StubServers.reply(ex, 400, "{\"code\":3,\"msg\":\"body does not decrypt\"}");
            return;
        }
        String sign = ex.getRequestHeaders().getFirst("Sign");
        boolean signed = false;
        for (String key : KEYS) {
            signed |= hmacMd5(json, key).equals(sign);
        }
        if (!signed) {
            StubServers.reply(ex, 200, "{\"code\":1,\"msg\":\"unknown or expired key\"}");
            return;
        }
        synchronized (EVENTS) {
            EVENTS.add(json);
        }
        JSONObject common = event.optJSONObject("common");
        System.out.println("[" + (test ? "log-center-test" : "log-center") + "] eid=" + common.optString("eid")
                + " business_type=" + common.optString("business_type") + " report=" + event.optJSONObject("report"));
        StubServers.reply(ex, 200, "{\"code\":0}");
    }

    // the key header is "REPORT_CENTER" + the timestamp header, encrypted with the header key
    private static boolean headerOk(HttpExchange ex) {
        try {
            String ts = ex.getRequestHeaders().getFirst("Grpc-Metadata-timestamp");
            return ts != null && ("REPORT_CENTER" + ts).equals(
                    decrypt(HEADER_KEY, ex.getRequestHeaders().getFirst("Grpc-Metadata-key")));
        } catch (Exception e) {
            return false;
        }
    }

    private static String decrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String hmacMd5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
