package com.cs.report.center;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a request made by HttpUtil. Callers implement onSuccess/onFailure; a POST reports to
 * them directly, a GET through onResponse.
 */
public abstract class HttpCallbackListener {
    public abstract void onSuccess(JSONObject jsonObject);

    public abstract void onFailure(String error);

    /**
     * GET result: a negative code is an error from HttpUtil.notifyError; otherwise the body must
     * parse as a JSON object.
     */
    public void onResponse(String body, int code, String msg) {
        if (code < 0) {
            onFailure(code + "_" + msg);
            return;
        }
        try {
            onSuccess(new JSONObject(body));
        } catch (JSONException e) {
            onFailure(code + "_" + body);
        }
    }
}
