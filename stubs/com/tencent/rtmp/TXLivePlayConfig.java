// Stand-in for the LiteAV SDK's TXLivePlayConfig: keeps and logs each setting it is told.
package com.tencent.rtmp;

import java.util.LinkedHashMap;
import java.util.Map;

public class TXLivePlayConfig {
    private final Map<String, Object> settings = new LinkedHashMap<>();

    /**
     * Unlike the SDK's config, this stub logs each setting as name(value) under the tag
     * TXLivePlayConfig; the tests read those lines back.
     */
    private void keep(String name, Object value) {
        TXLivePlayer.log("TXLivePlayConfig", name, value);
        settings.put(name, value);
    }

    public void setAutoAdjustCacheTime(boolean auto) {
        keep("setAutoAdjustCacheTime", auto);
    }

    public void setMinAutoAdjustCacheTime(float time) {
        keep("setMinAutoAdjustCacheTime", time);
    }

    public void setMaxAutoAdjustCacheTime(float time) {
        keep("setMaxAutoAdjustCacheTime", time);
    }

    public void setCacheTime(float time) {
        keep("setCacheTime", time);
    }

    public void setVideoBlockThreshold(int ms) {
        keep("setVideoBlockThreshold", ms);
    }

    public void setConnectRetryCount(int count) {
        keep("setConnectRetryCount", count);
    }

    public void setConnectRetryInterval(int interval) {
        keep("setConnectRetryInterval", interval);
    }

    public void setEnableMessage(boolean enable) {
        keep("setEnableMessage", enable);
    }

    public void enableAEC(boolean enable) {
        keep("enableAEC", enable);
    }

    public void setEnableMetaData(boolean enable) {
        keep("setEnableMetaData", enable);
    }

    public void setFlvSessionKey(String key) {
        keep("setFlvSessionKey", key);
    }

    @Override
    public String toString() {
        return settings.toString();
    }
}
