// Stand-in for the AliRTC SDK (com.aliyun.rtc:AliRTC, not served here): what a channel is joined
// with.
package com.alivc.rtc;

public class AliRtcAuthInfo {

    private String channelId;
    private String userId;
    private String appId;
    private String nonce;
    private String token;
    private long timestamp;
    private String[] gslb;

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

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setGslb(String[] gslb) {
        this.gslb = gslb;
    }
}
