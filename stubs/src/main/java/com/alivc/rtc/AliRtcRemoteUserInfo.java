// Stand-in for the AliRTC SDK (com.aliyun.rtc:AliRTC, not served here): a remote user of the
// channel and the canvases its camera and screen tracks are shown on.
package com.alivc.rtc;

public class AliRtcRemoteUserInfo {

    private final String userId;
    private final String displayName;
    AliRtcEngine.AliVideoCanvas cameraCanvas;
    AliRtcEngine.AliVideoCanvas screenCanvas;

    public AliRtcRemoteUserInfo(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserID() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AliRtcEngine.AliVideoCanvas getCameraCanvas() {
        return cameraCanvas;
    }

    public AliRtcEngine.AliVideoCanvas getScreenCanvas() {
        return screenCanvas;
    }
}
