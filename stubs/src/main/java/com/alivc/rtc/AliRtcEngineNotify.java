// Stand-in for the AliRTC SDK (com.aliyun.rtc:AliRTC, not served here): what other users of the
// channel do (come online, go offline, publish tracks).
package com.alivc.rtc;

import org.webrtc.alirtcInterface.AliSubscriberInfo;

public abstract class AliRtcEngineNotify {

    public void onParticipantSubscribeNotify(AliSubscriberInfo[] subscriberInfos, int count) {
    }

    public void onRemoteUserOnLineNotify(String uid) {
    }

    public void onRemoteUserOffLineNotify(String uid) {
    }

    public void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack,
                                         AliRtcEngine.AliRtcVideoTrack videoTrack) {
    }

    public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack,
                                             AliRtcEngine.AliRtcVideoTrack videoTrack) {
    }

    public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
    }

    public void onFirstFramereceived(String uid, String channelId, String streamId, int time) {
    }

    public void onFirstPacketSent(String uid, String channelId, String streamId, int time) {
    }
}
