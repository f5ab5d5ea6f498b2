// Stand-in for the AliRTC SDK (com.aliyun.rtc:AliRTC, not served here): what a channel is joined
// with.
package com.alivc.rtc;

public class AliRtcAuthInfo {

    private String channelId;
    private String userId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
