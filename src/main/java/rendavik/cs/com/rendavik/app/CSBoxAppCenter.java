/*
 * Startup for the box, held in a lazily created singleton. init opens MMKV storage, keeps the game
 * id and device id in public fields, and starts ReportCenterManager with the channel, the fixed
 * company id and one business-type parameter.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Context;

import com.cs.report.center.ReportCenterManager;

import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.MMKVUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 盒子的入口：打开存储，记下游戏与设备，启动数据上报。
 */
public class CSBoxAppCenter {
    private static CSBoxAppCenter instance;

    public String game_id = "";
    public String COMPANY_ID = "1";
    public String device_imei = "";

    /**
     * synchronized, so two threads making the first call still get one instance.
     */
    public static synchronized CSBoxAppCenter defaultSDK() {
        if (instance == null) {
            instance = new CSBoxAppCenter();
        }
        return instance;
    }

    public void init(Activity activity) {
        Context context = activity.getApplicationContext();
        MMKVUtil.init(context);
        game_id = ChannelUtil.getGameId(context);
        device_imei = DevicesUtil.getIMEI(context);
        // TreeMap keeps the extra parameters sorted by key.
        Map<String, Object> map = new TreeMap<>();
        map.put("common[business_type]", "tool_phone_box");
        String channel = ChannelUtil.getChannel(context);
        ReportCenterManager.getInstance().start(context, game_id, channel, COMPANY_ID,
                DevicesUtil.getVersionName(context), channel, false, map, false);
    }
}
