package rendavik.cs.com.rendavik.http;

import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;

/** 与 CSMasterAsyTask 是同一个 POST 请求工具 */
public class CSHttpRequestAsyTask extends CSMasterAsyTask {
}
