// Stand-in for the one-key login SDK (com.chuanglan.shanyan_sdk): told the one-key login result.
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
