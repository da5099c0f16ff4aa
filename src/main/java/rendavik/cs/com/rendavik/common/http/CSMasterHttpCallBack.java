/*
 * Result callback for CSMasterAsyTask.doPost, always called on the main thread.
 */
package rendavik.cs.com.rendavik.common.http;

public interface CSMasterHttpCallBack {
    /** 请求成功，返回内容 */
    void onResponse(String responseString);

    /** 请求失败或中断 */
    void onCancel();
}
