// Stand-in for the QQ/WeChat sign-in SDK (cs.wexin.sdk): its app-id config, read from the app's assets.
package cs.wexin.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigUtils {
    /** Assets file holding qq_appid and wx_appid. */
    public static final String CONFIG_FILE = "wxqq_config.properties";

    /** Reads the app ids; a missing file or key gives "". */
    public static ProConfig loadProConfig(Context context) {
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            prop.load(in);
        } catch (IOException e) {
            Log.e("wexin.sdk", "no " + CONFIG_FILE);
        }
        return new ProConfig(prop.getProperty("qq_appid", ""), prop.getProperty("wx_appid", ""));
    }

    public static class ProConfig {
        private final String qqAppId;
        private final String wxAppId;

        ProConfig(String qqAppId, String wxAppId) {
            this.qqAppId = qqAppId;
            this.wxAppId = wxAppId;
        }

        public String getQQAppId() {
            return qqAppId;
        }

        public String getWXAppId() {
            return wxAppId;
        }
    }
}
