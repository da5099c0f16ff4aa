// Stand-in for the game SDK's OAID callback: told the device's OAID once it is known.
package com.cs.csgamesdk.sdk;

public interface CSOAIDCallBack {
    void getOAIDSuccess(String oaid);
}
