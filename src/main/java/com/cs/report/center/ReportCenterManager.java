/*
 * Collects game events, merges them with session, player and device fields, and posts each one as
 * a map to a log endpoint, along with a key fetched from the server. start stores the session
 * settings and the context, and it must run before reportEvent. reportEvent copies player fields
 * from the caller's map into static fields and hands the event to submitData. submitData first
 * fetches a key when none is held, then insertData fills in the shared fields and posts on a new
 * thread. A reply code of 1 triggers a fresh key fetch. The heartbeat thread from gameOnline
 * reports every three minutes while inForeground is true, and onResume, onStop and onDestroy
 * maintain that flag.
 */
package com.cs.report.center;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCenterManager {
    /**
     * Set by start. reportEvent refuses to report while this is null.
     */
    public Context context;
    
    /**
     * volatile so that the double-checked lock in getInstance hands a fully built instance to
     * other threads.
     */
    public static volatile ReportCenterManager instance;

    @Deprecated
    public static final String datahost = "https://log-center.example/v2";
    /**
     * testMode switches both posting and key fetching to the *_test endpoints.
     */
    public static final String host = "https://log-center.example/v3/log";
    public static final String getKey = "https://log-center.example/v3/getKey";
    public static final String host_test = "https://log-center-test.example/v3/log";
    public static final String getKey_test = "https://log-center-test.example/v3/getKey";
    
    /**
     * Stays empty until fetchKey gets code 0. submitData checks whether it is empty to decide
     * whether to fetch a key before sending.
     */
    public String key="";

    /**
     * These player and server fields are static, so every instance shares them. reportEvent
     * updates them from caller maps, insertData uses them where an event lacks them, and clear
     * empties them.
     */
    public static String serverId = "";
    public static String serverName = "";
    public static String userId = "";
    public static String account = "";
    public static String roleId = "";
    public static String roleName = "";
    public static String roleLevel = "";

    public String registerReferer;
    public String androidId;
    public String imei;
    public String mac;
    public String drmId;
    /**
     * Starts as empty, not null. insertData builds device_id from it when it is non-empty and from
     * businessId otherwise.
     */
    public String oaid = "";

    /**
     * Set by start from common[business_type]. insertData adds it only when the event has no
     * business type of its own.
     */
    public String businessType = "";
    /**
     * A new value is made on each start: a random UUID with its dashes removed and upper-cased,
     * which gives 32 hex characters.
     */
    public String sessionId;
    public String gameId;
    public String channelId;
    public String businessId;
    public String sdkVersion;
    public String referer;
    /**
     * Once an event carries a non-empty unique_id, that value is stored and reused for later
     * events.
     */
    public String uniqueId;

    public Thread heartbeatThread;  //心跳线程
    /**
     * The heartbeat reports only while this is true.
     */
    public boolean inForeground;   // 应用是否在前台运行
    public boolean testMode = false;

    // 应用是否在前台的标志
    public boolean foregroundCheck = true;
    public static boolean isStop;
    /**
     * When true, insertData logs every full map before posting it.
     */
    public static boolean isLogcat;
    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from building two instances.
     */
    public static ReportCenterManager getInstance() {
        if (null == instance) {
            synchronized (ReportCenterManager.class) {
                if (null == instance) {
                    instance = new ReportCenterManager();
                }
            }
        }
        return instance;
    }

    public ReportCenterManager() {}

    public void initloadlib(Context context) {}

    public void initAttach(Context context) {}

    /**
     * Runs on a worker thread started by submitData or KeyRefreshRunnable. It changes the caller's
     * map in place. Keys guarded by containsKey keep the caller's value, and all other keys are
     * overwritten with shared values.
     */
    public final void insertData(final Context context, String action_id, Map<String, Object> mapindata) {

        Map<String, Object> map = mapindata;
        // A null map is replaced with a TreeMap, which keeps its keys sorted.
        if (map == null)
            map = new TreeMap<String, Object>();
        map.put("common[division]", businessId);
        map.put("common[eid]", action_id);
        if (!map.containsKey("common[business_type]") && !TextUtils.isEmpty(businessType)) {
            map.put("common[business_type]", businessType);
        }

        map.put("app_id", context.getPackageName());
        map.put("gameid", gameId);
        
        map.put("sdk_version", sdkVersion);
        // The device id is generated from the OAID, or from businessId when no OAID has been set.
        map.put("device_id", TrackingUtil.getInstance().generateUuid(
                TextUtils.isEmpty(oaid) ? businessId : oaid));
        if (!map.containsKey("session_id")) {
            map.put("session_id", sessionId);
        }
        // For example, an event with unique_id "abc" replaces the stored uniqueId. An empty or
        // absent value keeps the stored one, which is then written back, or "" if there is none.
        if (map.containsKey("unique_id")
                && !TextUtils.isEmpty((String) map.get("unique_id")))
            uniqueId = (String) map.get("unique_id");
        // Falls back to uniqueId when imei is empty. reportEvent also sets imei to uniqueId for
        // events that don't collect device info.
        map.put("device_imei", TextUtils.isEmpty(imei) ? uniqueId : imei);
        map.put("unique_id", TextUtils.isEmpty(uniqueId) ? "" : uniqueId);
        // Defaults to cn_android. Each listed businessId code selects its own label, so "30" gives
        // cn_android_yx and an unlisted code such as "5" keeps the default.
        String sdk_name = "cn_android";
        if ("14".equals(businessId)) {
            sdk_name = "cn_android_m9377";
        } else if ("11".equals(businessId)) {
            sdk_name = "cn_android_w9377";
        } else if ("8".equals(businessId)) {
            sdk_name = "cn_android_m4366";
        } else if ("29".equals(businessId)) {
            sdk_name = "cn_android_cy";
        } else if ("30".equals(businessId)) {
            sdk_name = "cn_android_yx";
        } else if ("31".equals(businessId)) {
            sdk_name = "cn_android_hw";
        }
        map.put("sdk_name", sdk_name);
        map.put("sdk_vname", sdkVersion);
        map.put("channel_id", channelId);
        map.put("cpu", TrackingUtil.getInstance().getHardware());
        map.put("app_version", TrackingUtil.getInstance().getVersionName(context));
        map.put("platform", "3");//写死为3
        map.put("os_version", TrackingUtil.getInstance().getOsVersion());
        map.put("device_os", Build.DISPLAY);
        map.put("network_type", TrackingUtil.getInstance().getNetworkType(context));
        map.put("device_brand", TrackingUtil.getInstance().getBrand());
        map.put("ram", TrackingUtil.getInstance().getEmptyValue());
        map.put("device_resolution", TrackingUtil.getInstance().getScreenSize(context));
        map.put("carrier", TrackingUtil.getInstance().getOperator(context));
        map.put("device_model", TrackingUtil.getInstance().getModel());
        
        map.put("device_oaid", oaid);
        map.put("net_type", TrackingUtil.getInstance().getNetworkType(context));
        map.put("screen_direction", TrackingUtil.getInstance().getOrientation(context));
        map.put("screen_width", TrackingUtil.getInstance().getScreenWidth(context));
        map.put("screen_height", TrackingUtil.getInstance().getScreenHeight(context));
        map.put("ad_param", "");

        // For each of these fields the event's own value wins. Otherwise the static value is used,
        // and a null or empty static value becomes "".
        if (!map.containsKey("role_id")) {
            map.put("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
        }

        if (!map.containsKey("role_name")) {
            map.put("role_name", TextUtils.isEmpty(roleName) ? "" : roleName);
        }

        if (!map.containsKey("role_level")) {
            map.put("role_level", TextUtils.isEmpty(roleLevel) ? "" : roleLevel);
        }

        if (!map.containsKey("server_id")) {
            map.put("server_id", TextUtils.isEmpty(serverId) ? "" : serverId);
        }

        if (!map.containsKey("server_name")) {
            map.put("server_name", TextUtils.isEmpty(serverName) ? "" : serverName);
        }

        if (!map.containsKey("uid")) {
            map.put("uid", TextUtils.isEmpty(userId) ? "" : userId);
        }

        if (!map.containsKey("account")) {
            map.put("account", TextUtils.isEmpty(account) ? "" : account);
        }
        if (!map.containsKey("androidid")) {
            map.put("androidid", TextUtils.isEmpty(androidId) ? "" : androidId);
        }
        // Looked up only while drmId is still empty, so later events reuse the first value found.
        if (TextUtils.isEmpty(drmId))  drmId = TrackingUtil.getInstance().getdrmId();
        
        map.put("mac", TextUtils.isEmpty(mac) ? "" : mac); 
        map.put("drm_id", drmId);
        
        // Stays -1 if the package lookup throws, and it is sent as a string, so the map gets "-1".
        int targetSdkVersion = -1;
        Context ctx = context.getApplicationContext();
        try {
            targetSdkVersion =
                    ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        map.put("targetSdkVersion", targetSdkVersion + "");
         map.put("installId", TrackingUtil.getInstance().getInstallId(context));
        map.put("referer", referer);
        map.put("bulid_id", "");
        
        // One clock read feeds both fields: sdk_time is in milliseconds and event_time is the same
        // instant in whole seconds, so 123456789 ms gives "123456".
        long time = System.currentTimeMillis();
        map.put("sdk_time", time + "");
        if (!map.containsKey("reason")) {
            map.put("reason", "");
        }

        map.put("event_time", (time / 1000) + "");
        
        map.put("adid", "");
        
        // Added last, so these entries override every value set above, including ones the caller
        // supplied.
        map.putAll(TrackingUtil.getInstance().getCommandMap(context.getPackageName()));

        if (isLogcat) Log.e("TrackingRP", "insertData:" + map.toString());
        // Reply code 0 needs no action. Code 1 fetches a new key with no callback, so this event
        // is not resent. Any other code, a JSON error or a failure is ignored.
        HttpUtil.getInstance().sendPostRequest(testMode?host_test:host, map, key, new HttpCallbackListener() {
            @Override
            public void onSuccess(JSONObject resultJson) {
                int code;
                try {
                    code = resultJson.getInt("code");
                    if(code==0){

                    }else if(code==1){
                        
                        fetchKey(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * With no key held, the event waits on fetchKey, and its callback starts the insert. If the
     * fetch fails or returns a nonzero code, the event is never sent. Each call with an empty key
     * starts its own fetch.
     */
    public final void submitData(final Context context , final String action_id , final Map<String , Object> mapindata ) {
        if(TextUtils.isEmpty(key)){
            fetchKey(new KeyRefreshCallback(this, context, action_id, mapindata));
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    insertData(context, action_id, mapindata);
                }
            }).start();
        }
        
    }

    /**
     * Resets only the static player fields. The device, session and key fields keep their values.
     */
    public void clear() {
        serverId = "";
        serverName = "";
        userId = "";
        account = "";
        roleId = "";
        roleName = "";
        roleLevel = "";
    }

    public void gameOnline(final Context context) {
        // The thread is created once. The isAlive check below stops repeat calls from calling
        // start on a thread that is already running, which would throw
        // IllegalThreadStateException.
        if (heartbeatThread == null) {
            heartbeatThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (inForeground) {
                            Map<String, Object> keyValues = new HashMap<>();
                            keyValues.put("action_id", "440");
                            // Only non-empty player fields are added. insertData then fills the
                            // missing keys from the static fields, or with "".
                            if (!TextUtils.isEmpty(account)) keyValues.put("username", account);
                            if (!TextUtils.isEmpty(userId)) keyValues.put("uid", userId);
                            if (!TextUtils.isEmpty(serverId)) keyValues.put("server_id", serverId);
                            if (!TextUtils.isEmpty(serverName)) keyValues.put("server_name", serverName);
                            if (!TextUtils.isEmpty(roleId)) keyValues.put("role_id", roleId);
                            if (!TextUtils.isEmpty(roleName)) keyValues.put("role_name", roleName);
                            keyValues.put("action_id", "440");
                            submitData(context,"heartbeat" , keyValues);
                        }
                        try {
                            // 3 * 60 * 1000 = 180000 ms, so the flag is checked every three
                            // minutes even while in the background. An interrupt is caught and the
                            // loop carries on.
                            Thread.sleep( 3 * 60 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        if (!heartbeatThread.isAlive()) {
            heartbeatThread.start();
        }
    }

    public String getSession_id(){
        return TextUtils.isEmpty(sessionId) ? "" :sessionId;
    }

    /**
     * Returns true only when a process with foreground importance has this app's process name.
     */
    public boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // 枚举进程
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                if (appProcessInfo.processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * interrupt only ends the current sleep, and the loop keeps running. Setting inForeground to
     * false is what stops the heartbeat reports.
     */
    public void onDestroy(Context context) {
        inForeground = false;
        if (heartbeatThread != null) {
            heartbeatThread.interrupt();
        }
    }

    public void onResume(Context context) {
        // Reports the switch to the front only when the app was marked as in the background, so
        // repeated resumes while in the foreground send nothing.
        if (!inForeground)
            reportEvent(new EventItem(446, "backstage_switchto_front", 0, "", "", false), null);
        inForeground = true;
        isStop = false;
    }

    public void onStop(Context context) {
        isStop = true;
        // Checks the real process state, because a stop can come while another activity of the
        // same process is in front. inForeground is cleared only when no foreground process
        // matches.
        foregroundCheck = isRunningForeground(context);
        if (!foregroundCheck) {
            inForeground = false;
        }
    }

    public interface refreshCallback {
        /**
         * Called after fetchKey has stored the new key.
         */
        void onKeyRefreshed(String newKey);
    }

    /**
     * Builds an event from eventItem, the caller's map, or both. The map entries are copied last,
     * so they override the action fields taken from eventItem. At least one of the two arguments
     * must be non-null, and start must have set the context.
     */
    public void reportEvent(EventItem eventItem, Map<String, Object> map) {
        if (eventItem == null && map == null) {
            Log.e("TrackingRP", "请检查参数！！！");
            return;
        }

        if(context == null){
            Log.e("TrackingRP", "请先调用start方法！！！");
            return;
        }

        
        Map<String, Object> mapindata = new TreeMap<String, Object>();
        String eid = "";

        if (eventItem != null) {
            eid = eventItem.eventName;
            mapindata.put("action_id", String.valueOf(eventItem.actionId));
            mapindata.put("action_value", String.valueOf(eventItem.actionValue));
            // Both fields are overwritten on every event. When device info isn't collected,
            // androidId becomes "" and imei becomes uniqueId.
            androidId = eventItem.collectDeviceInfo ? TrackingUtil.getInstance().getAndroidId(context) : "";
            imei = eventItem.collectDeviceInfo ? TrackingUtil.getInstance().getDeviceId(context) : uniqueId;
            
            mapindata.put("androidid", androidId);
            if (TextUtils.isEmpty(mac) && eventItem.collectDeviceInfo)//没有MAC地址的时候去获取一次
                mac = TrackingUtil.getInstance().getMacAddress();
                
            // registerReferer persists, so later events without one still send the last non-empty
            // value.
            if (!TextUtils.isEmpty(eventItem.registerReferer))
                registerReferer = eventItem.registerReferer;
            if (!TextUtils.isEmpty(eventItem.reason))
                mapindata.put("reason", eventItem.reason);
        }
        if (!TextUtils.isEmpty(registerReferer)) {
            mapindata.put("register_referer", registerReferer);
        }

        if (map != null && map.size() > 0) {
            // The account comes from username, or from account when username is missing or empty.
            // For example, {"username":"", "account":"a1"} gives "a1".
            if (map.containsKey("username") || map.containsKey("account")) {
                account = (String) map.get("username");
                if (TextUtils.isEmpty(account)) account = (String) map.get("account");
            }
            if (map.containsKey("user_id")) userId = (String) map.get("user_id");
            if (map.containsKey("role_name")) roleName = (String) map.get("role_name");
            if (map.containsKey("role_level")) roleLevel = (String) map.get("role_level");
            if (map.containsKey("role_id")) roleId = (String) map.get("role_id");
            if (map.containsKey("server_id")) serverId = (String) map.get("server_id");
            if (map.containsKey("server_name")) serverName = (String) map.get("server_name");
            mapindata.putAll(map);
        }

       
        submitData(context, eid, mapindata);

    }
    /**
     * Overwrites any existing common[business_type] with model, or with "game_behavior" when model
     * is empty. The caller's map is changed in place.
     */
    public void reportEventToBusyType(EventItem eventItem, Map<String, Object> map,String model){
        if(map==null)map = new HashMap<>();
        map.put("common[business_type]", TextUtils.isEmpty(model)?"game_behavior":model);
        reportEvent(eventItem,map);
    }
    /**
     * Empty or null values are ignored, so an OAID that was set earlier is never cleared here.
     */
    public void setOaid(final String adid) {
        if (!TextUtils.isEmpty(adid)) {
            this.oaid = adid;
        }

    }

    /**
     * Stores the session settings and sends the start event. event_id becomes gameId, and mode
     * selects the test endpoints. The start event gets action_id "153", an empty action_value and
     * the new session_id, unless the map already has those keys.
     */
    public void start(final Context context, final String event_id, final String channelid, final String businessId, final String sdkVersion,
            final String referer, final boolean mode, final Map<String, Object> map ,final boolean isLogcat) {
        Log.e("TrackingRP",">>>>>>>>>>>>>>>>>>>start");
        this.channelId = channelid;
        this.businessId = businessId;
        this.gameId = event_id;
        this.sdkVersion = sdkVersion;
        this.referer = referer;
        this.inForeground = true;
        this.testMode = mode;
        ReportCenterManager.isLogcat = isLogcat;
        sessionId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        this.context = context;
        Map<String, Object> mapindata = map;
        if (mapindata == null)
            mapindata = new TreeMap<String, Object>();
        if (!mapindata.containsKey("action_id")) {
            mapindata.put("action_id", "153");
        }
        if (!mapindata.containsKey("action_value")) {
            mapindata.put("action_value", "");
        }
        if (!mapindata.containsKey("session_id")) {
            mapindata.put("session_id", sessionId);
        }
        if (mapindata.containsKey("common[business_type]")) {
            // Remembered so that insertData adds this business type to later events that don't
            // carry their own.
            businessType = (String) mapindata.get("common[business_type]");
        }
        submitData(context,"start_game_id" , mapindata);
    }
    
    // 获取key
               public final void fetchKey(final refreshCallback callback) {
                   HttpUtil.getInstance().sendPostRequest(testMode?getKey_test:getKey, new HashMap<String,Object>(), key,new HttpCallbackListener() {
                       @Override
                       public void onSuccess(JSONObject jsonObject) {
                           try {
                               int code = jsonObject.getInt("code");
                               if (code == 0) {
                                   key = jsonObject.getJSONObject("data").getString("key");
                                   if (callback!= null) {
                                       callback.onKeyRefreshed(key);
                                   }
                               }
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }

                       @Override
                       public void onFailure(String s) {
                       }
                   });
               }

}
