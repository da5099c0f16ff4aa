/*
 * Reads launch settings for the app. Three getters and loadGameConfig each reopen the bundled
 * asset h5game.properties and return one key from it. getChannelId instead derives a channel from
 * the name of a marker entry inside the installed APK. No state is shared and no call order is
 * needed, and every method returns an empty string rather than null when its source is missing.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    public static String getGameId(Context context){
        String gameId="";
        Properties prop = new Properties();
        // If the asset cannot be opened or parsed, the error is only logged and prop stays empty,
        // so the empty default below is returned.
        try (InputStream in = context.getAssets().open("h5game.properties")) {
            prop.load(in);
        } catch (IOException e) {
            Log.e("tag", "找不到配置文件");
        }
        gameId =  prop.getProperty("gameId","");
        return gameId;
    }

    public static String getChannel(Context context) {
        String channel="";
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("h5game.properties")) {
            prop.load(in);
        } catch (IOException e) {
            Log.e("tag", "找不到配置文件");
        }
        channel =  prop.getProperty("channel","");
            return channel;
    }

    public static String getloginVersionCode(Context context) {
        String loginVersionCode = "";
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("h5game.properties")) {
            prop.load(in);
        } catch (IOException e) {
            Log.e("tag", "找不到配置文件");
        }
        loginVersionCode =  prop.getProperty("loginVersionCode","");
        return loginVersionCode;
    }

    public static String getChannelId(Context ctx) {

        // sourceDir is the path of the installed APK, which is opened as an ordinary zip archive
        // so its entry names can be scanned.
        String pkgPath = ctx.getApplicationInfo().sourceDir;

        ZipFile zipfile = null;

        String mpkgMarkFile = null;

        try {

            zipfile = new ZipFile(pkgPath);

            Enumeration<?> entries = zipfile.entries();

            String MTA_CHANNEL_PATH = "META-INF/mtchannel";

            while (entries.hasMoreElements()) {

                ZipEntry entry = ((ZipEntry) entries.nextElement());

                String entryName = entry.getName();

                // The first matching entry wins. startsWith also accepts names that merely begin
                // with this prefix, with or without an underscore after it.
                if (entryName.startsWith(MTA_CHANNEL_PATH)) {

                    mpkgMarkFile = entryName;

                    break;

                }

            }

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            try {

                if (zipfile != null) {

                    zipfile.close();

                }

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        String channel="";
        if(mpkgMarkFile!=null){
            // Everything after the first underscore is the channel. For
            // "META-INF/mtchannel_abc_1", split[0] is 18 characters long, so substring(19) gives
            // "abc_1". A name with no underscore, or one ending in an underscore, splits into a
            // single element and leaves channel empty.
            String[] split = mpkgMarkFile.split("_");
            if(split!=null&&split.length>=2){
                channel = mpkgMarkFile.substring(split[0].length() + 1);
                Log.e("nel","渠道："+channel);
            }
        }
        return channel;
    }

    /**
     * 读取配置文件中的game字段
     */
    public static  String loadGameConfig(Context context) {
        String game = "";
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("h5game.properties")) {
            prop.load(in);
        } catch (IOException e) {
            Log.e("tag", "找不到配置文件");
        }
        game =  prop.getProperty("game","");
        return game;
    }
}
