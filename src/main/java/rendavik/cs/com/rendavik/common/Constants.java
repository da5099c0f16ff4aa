/*
 * Global settings shared across the app: mutable flags that any code can read and set, the
 * install-permission request code, and the preference file and key that hold the update download
 * id.
 */
package rendavik.cs.com.rendavik.common;

public class Constants {
    /** 渠道id，启动时从安装包的 META-INF/mtchannel_ 取得 */
    public static String CHANNID = "";
    /** true：返回键交给页面（事件 100）；false：弹出退出框 */
    public static boolean ISH5PAGESDK = false;
    /** 1：QQ登录 */
    public static int LOGIN_TYPE = 0;
    /** 1：已得到存储权限的结果 */
    public static int WRITE_PERMISSION = 0;
    public static final int REQUEST_INSTALL_PERMISSION = 10086;
    /** UpdateAppVersion 保存下载id的文件名与键名 */
    public static final String SAVE_APP_DOWNLOAD_REF = "save_app_download_ref";
    public static final String SAVE_APP_REF = "save_app_ref";
}
