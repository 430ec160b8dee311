// Stand-in for the LiteAV SDK's TXLiveBase: keeps the app id that time-shift needs.
package com.tencent.rtmp;

public class TXLiveBase {
    static String appId;

    public static void setAppID(String id) {
        TXLivePlayer.log("TXLiveBase", "setAppID", id);
        appId = id;
    }
}
