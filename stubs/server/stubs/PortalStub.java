// Stand-in for the portal API (api.portal.example: latest app release) and the game-box site
// (wvw.gamebox-cn.example: the QQ group key of a game). Answers come from the properties files
// named by the system properties stub.release and stub.qqgroups, read on every request.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class PortalStub {
    private PortalStub() {}

    // POST /api/info/v1/gamehub_version
    static void version(HttpExchange ex) throws IOException {
        StubServers.body(ex);
        Properties release = load(System.getProperty("stub.release", "stubs/release.properties"));
        JSONObject data = new JSONObject();
        try {
            data.put("version", release.getProperty("version"));
            data.put("url", release.getProperty("url"));
            data.put("remark", release.getProperty("remark"));
            data.put("type", Integer.parseInt(release.getProperty("type", "0").trim()));
            StubServers.reply(ex, 200, new JSONObject().put("code", 0).put("data", data).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    // POST /api/qq_group.php?game=X (or game=X in the form body): the plain group key, empty if none
    static void qqGroup(HttpExchange ex) throws IOException {
        String game = param(ex.getRequestURI().getRawQuery(), "game");
        if (game == null) game = param(StubServers.body(ex), "game");
        else StubServers.body(ex);
        Properties groups = load(System.getProperty("stub.qqgroups", "stubs/qq_groups.properties"));
        StubServers.reply(ex, 200, game == null ? "" : groups.getProperty(game, ""));
    }

    // the value of name in "k1=v1&k2=v2", or null
    private static String param(String form, String name) {
        if (form == null) return null;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static Properties load(String file) throws IOException {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }
}
