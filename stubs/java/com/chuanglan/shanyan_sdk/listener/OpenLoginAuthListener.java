// Stand-in for the one-key login SDK (com.chuanglan.shanyan_sdk): told whether the auth page opened.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
