// Stand-in for the AliRTC SDK (com.aliyun.rtc:AliRTC, served only by Aliyun's own repository): a
// plain engine with no media and no server. It records the channel joined, preview, camera,
// microphone and speaker state and the canvases given to it, and answers join, leave and publish
// through the listeners the app registers.
package com.alivc.rtc;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliRtcEngine {

    public enum AliRtcAudioTrack {
        AliRtcAudioTrackNo, AliRtcAudioTrackMic
    }

    public enum AliRtcVideoTrack {
        AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth
    }

    public enum AliRtcNetworkQuality {
        AliRtcNetworkExcellent, AliRtcNetworkGood, AliRtcNetworkPoor, AliRtcNetworkBad,
        AliRtcNetworkVeryBad, AliRtcNetworkDisconnect, AliRtcNetworkUnknow
    }

    public enum AliRtcRenderMode {
        AliRtcRenderModeAuto, AliRtcRenderModeStretch, AliRtcRenderModeFill, AliRtcRenderModeCrop
    }

    public enum AliRtcRenderMirrorMode {
        AliRtcRenderMirrorModeOnlyFront, AliRtcRenderMirrorModeAllEnabled, AliRtcRenderMirrorModeAllDisable
    }

    public enum AliRtcOrientationMode {
        AliRtcOrientationModePortrait, AliRtcOrientationModeLandscapeLeft,
        AliRtcOrientationModePortraitUpsideDown, AliRtcOrientationModeLandscapeRight, AliRtcOrientationModeAuto
    }

    public enum AliRtcVideoProfile {
        AliRTCSDK_Video_Profile_Default, AliRTCSDK_Video_Profile_360_640P_30
    }

    public enum AliRtcCameraType {
        AliRtcCameraTypeBack(0), AliRtcCameraTypeFront(1);

        private final int cameraType;

        AliRtcCameraType(int cameraType) {
            this.cameraType = cameraType;
        }

        public int getCameraType() {
            return cameraType;
        }
    }

    /** Where a video track is shown. */
    public static class AliVideoCanvas {
        public View view;
        public AliRtcRenderMode renderMode = AliRtcRenderMode.AliRtcRenderModeAuto;
        public AliRtcRenderMirrorMode mirrorMode = AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
    }

    public static class AliRtcAudioVolume {
        public String mUserId;
        public int mVolume;
    }

    public interface AliRtcAudioVolumeObserver {
        void onAudioVolume(List<AliRtcAudioVolume> speakers, int totalVolume);
    }

    private static AliRtcEngine sInstance;
    private static int sH5CompatibleMode;

    private AliRtcEngineEventListener eventListener;
    private AliRtcEngineNotify engineNotify;
    private AliRtcAudioVolumeObserver audioVolumeObserver;
    private final Map<String, AliRtcRemoteUserInfo> remoteUsers = new HashMap<>();
    private final Map<AliRtcVideoTrack, AliVideoCanvas> localCanvases = new HashMap<>();
    private AliRtcAuthInfo channelAuthInfo;
    private String userName;
    private boolean speakerOn;
    private boolean previewing;
    private boolean micMuted;
    private boolean cameraMuted;
    private boolean autoPublish;
    private boolean autoSubscribe;
    private AliRtcCameraType cameraType = AliRtcCameraType.AliRtcCameraTypeFront;
    private AliRtcOrientationMode orientationMode = AliRtcOrientationMode.AliRtcOrientationModePortrait;
    private AliRtcVideoProfile videoProfile = AliRtcVideoProfile.AliRTCSDK_Video_Profile_Default;

    private AliRtcEngine() {
    }

    public static void setH5CompatibleMode(int mode) {
        sH5CompatibleMode = mode;
    }

    /** One engine at a time; after destroy() the next call makes a new one. */
    public static synchronized AliRtcEngine getInstance(Context context) {
        // The context is not used in this stub, while AliRTC builds its engine with it.
        if (sInstance == null) {
            sInstance = new AliRtcEngine();
        }
        return sInstance;
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        eventListener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        engineNotify = notify;
    }

    public void registerAudioVolumeObserver(AliRtcAudioVolumeObserver observer) {
        audioVolumeObserver = observer;
    }

    public void unRegisterAudioVolumeObserver() {
        audioVolumeObserver = null;
    }

    public int enableSpeakerphone(boolean enable) {
        speakerOn = enable;
        return 0;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public int setDeviceOrientationMode(AliRtcOrientationMode mode) {
        orientationMode = mode;
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    /** The camera is on while the preview runs and the camera is not muted. */
    public boolean isCameraOn() {
        return previewing && !cameraMuted;
    }

    /**
     * Only the recorded camera type flips here, while AliRTC switches the running camera.
     */
    public int switchCamera() {
        cameraType = cameraType == AliRtcCameraType.AliRtcCameraTypeFront
                ? AliRtcCameraType.AliRtcCameraTypeBack : AliRtcCameraType.AliRtcCameraTypeFront;
        return 0;
    }

    public AliRtcCameraType getCurrentCameraType() {
        return cameraType;
    }

    /**
     * The track argument is ignored and the profile is only stored here, while AliRTC applies it
     * to that track's video.
     */
    public int setVideoProfile(AliRtcVideoProfile profile, AliRtcVideoTrack track) {
        videoProfile = profile;
        return 0;
    }

    public int setAutoPublishSubscribe(boolean autoPub, boolean autoSub) {
        autoPublish = autoPub;
        autoSubscribe = autoSub;
        return 0;
    }

    /** Joins at once (there is no server) and, with auto publish on, publishes the local tracks. */
    public int joinChannel(AliRtcAuthInfo authInfo, String userName) {
        this.channelAuthInfo = authInfo;
        this.userName = userName;
        if (eventListener != null) {
            eventListener.onJoinChannelResult(0);
            if (autoPublish) {
                eventListener.onPublishResult(0, authInfo == null ? userName : authInfo.getUserId());
            }
        }
        return 0;
    }

    public int leaveChannel() {
        if (channelAuthInfo == null && userName == null) {
            return 0;
        }
        channelAuthInfo = null;
        userName = null;
        remoteUsers.clear();
        if (eventListener != null) {
            eventListener.onLeaveChannelResult(0);
        }
        return 0;
    }

    public boolean isInCall() {
        return userName != null;
    }

    public String getChannelId() {
        return channelAuthInfo == null ? null : channelAuthInfo.getChannelId();
    }

    public int muteLocalMic(boolean mute) {
        micMuted = mute;
        return 0;
    }

    public boolean isLocalMicMuted() {
        return micMuted;
    }

    public int muteLocalCamera(boolean mute, AliRtcVideoTrack track) {
        cameraMuted = mute;
        return 0;
    }

    public boolean isLocalCameraMuted() {
        return cameraMuted;
    }

    /** null for a user who is not in the channel. */
    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        // Nothing in this stub ever adds a remote user, so this always gives null, while AliRTC
        // answers for users online in the channel.
        return remoteUsers.get(uid);
    }

    public int setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) {
        localCanvases.put(track, canvas);
        return 0;
    }

    public int setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
        AliRtcRemoteUserInfo user = remoteUsers.get(uid);
        // With no remote users ever added here, this always returns -1.
        if (user == null) {
            return -1;
        }
        if (track == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            user.screenCanvas = canvas;
        } else {
            user.cameraCanvas = canvas;
        }
        return 0;
    }

    /** Leaves the channel and drops the listeners; the next getInstance makes a new engine. */
    public void destroy() {
        leaveChannel();
        eventListener = null;
        engineNotify = null;
        audioVolumeObserver = null;
        localCanvases.clear();
        synchronized (AliRtcEngine.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
