/*
 * Wraps one shared AliRtcEngine in a process-wide singleton. initialize stores the auth info, user
 * name, context and caller's listener, wires the engine's handlers, hands the engine to
 * onEngineReady, then starts preview and joins the channel. Engine events reach three nested
 * handlers. Most of them only post a debug log to the UI thread, while volume reports, remote
 * users going online or offline, and newly available remote tracks are passed on to the
 * RtcCallbackListener. Every engine-facing method reads the lateinit solneRel, so initialize must
 * run first, and release tears the engine down.
 */
package app.util

import android.content.Context
import com.alivc.rtc.AliRtcAuthInfo
import com.alivc.rtc.AliRtcEngine
import com.alivc.rtc.AliRtcEngine.AliRtcAudioTrack
import com.alivc.rtc.AliRtcEngine.AliRtcAudioVolume
import com.alivc.rtc.AliRtcEngine.AliRtcAudioVolumeObserver
import com.alivc.rtc.AliRtcEngine.AliRtcNetworkQuality
import com.alivc.rtc.AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack
import com.alivc.rtc.AliRtcEngine.AliVideoCanvas
import com.alivc.rtc.AliRtcEngineEventListener
import com.alivc.rtc.AliRtcEngineNotify
import com.alivc.rtc.AliRtcRemoteUserInfo
import org.webrtc.ali.ThreadUtils
import org.webrtc.alirtcInterface.AliSubscriberInfo
import org.webrtc.sdk.SophonSurfaceView

class RtcManager {
    companion object {
        /**
         * Volatile, so a RtcManager published by one thread is seen fully built by others reading
         * sharedInstance outside the lock.
         */
        @Volatile
        private var sharedInstance: RtcManager? = null
        /**
         * Double-checked: the fast path returns without locking, and the second null check inside
         * synchronized stops two threads that both saw null from creating two managers.
         */
        val instance: RtcManager
            get() = sharedInstance ?: synchronized(this) {
                sharedInstance ?: RtcManager().also { sharedInstance = it }
            }
    }

    /**
     * Callbacks the caller supplies to initialize. Some are invoked on the UI thread and some on
     * the thread the engine notifies on, as noted at each call site.
     */
    interface RtcCallbackListener {
        fun onJoinRequested()

        fun onEngineReady(engine: AliRtcEngine)

        fun onRemoteViewReady(
            remoteUserInfo: AliRtcRemoteUserInfo?,
            mCameraCanvas: AliVideoCanvas?,
            mScreenCanvas: AliVideoCanvas?,
        )

        fun onRemoteUserStateChanged(userId: String?)
        fun onAudioVolume(uid: String?, volume: Int)
        fun onRemoteUserOnline(uid: String?)
    }

    /**
     * Receives the engine's periodic volume reports and replays the matching entries on the UI
     * thread to the listener given at construction.
     */
    private class AudioVolumeObserver(private val mRtcCallbackListener: RtcCallbackListener) :
        AliRtcAudioVolumeObserver {
        override fun onAudioVolume(aliUserAudioVolumeInfos: List<AliRtcAudioVolume>, num: Int) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    for (info in aliUserAudioVolumeInfos) {
                        // Only entries whose mUserId equals "0" are forwarded, and all other
                        // users' volumes are dropped. An empty list produces no callbacks.
                        if (info.mUserId == "0") {
                            mRtcCallbackListener.onAudioVolume(info.mUserId, info.mVolume)
                        }
                    }
                }
            })
        }
    }

    /**
     * Nested rather than inner, so it cannot reach the manager's listener or fields. Each override
     * only posts a debug log line to the UI thread.
     */
    private class EngineEventListener : AliRtcEngineEventListener() {
        /**
         * 警告回调
         *
         * @param warn 警告代码
         */
        override fun onOccurWarning(warn: Int) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onOccurWarning--i:${warn}")
                }
            })
        }

        /**
         * 错误回调
         *
         * @param error 错误代码
         */
        override fun onOccurError(error: Int) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onOccurError--error:${error}")
                }
            })
        }

        /**
         * 加入频道的回调
         *
         * @param result 加入的结果
         */
        override fun onJoinChannelResult(result: Int) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onJoinChannelResult--${result}")
                }
            })
        }

        /**
         * 离开频道的回调
         *
         * @param result 离开的结果
         */
        override fun onLeaveChannelResult(result: Int) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onLeaveChannelResult--${result}")
                }
            })
        }

        /**
         * 连接丢失回调
         */
        override fun onConnectionLost() {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onConnectionLost")
                }
            })
        }

        /**
         * 尝试重新连接回调
         */
        override fun onTryToReconnect() {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onTryToReconnect")
                }
            })
        }

        /**
         * 连接恢复回调
         */
        override fun onConnectionRecovery() {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onConnectionRecovery")
                }
            })
        }

        /**
         * 设备性能回调
         */
        override fun onPerformanceLow() {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onPerformanceLow")
                }
            })
        }

        /**
         * 设备性能好转后的回调
         */
        override fun onPermormanceRecovery() {
            // Posts a named Runnable instead of an anonymous one, with the same effect of logging
            // on the UI thread.
            ThreadUtils.runOnUiThread(PerformanceRecoveryTask())
        }

        /**
         * 网络质量回调
         */
        override fun onNetworkQualityChanged(
            uid: String?,
            lastMileQuality: AliRtcNetworkQuality?, downQuality: AliRtcNetworkQuality?
        ) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                }
            })
        }

        /**
         * 发布结果回调
         *
         * @param result 发布结果
         * @param s      流标识或错误提示信息
         */
        override fun onPublishResult(result: Int, s: String?) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onPublishResult--${result}-$s")
                }
            })
        }

        /**
         * 取消发布结果回调
         *
         * @param result 取消发布结果
         */
        override fun onUnpublishResult(result: Int) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onUnpublishResult--${result}")
                }
            })
        }

        /**
         * 订阅结果回调
         *
         * @param userId      用户ID
         * @param result      订阅结果
         * @param videoTrack  订阅用户视频信息 AliRtcVideoTrack
         * @param audioTrack  订阅用户音频信息 AliRtcAudioTrack
         */
        override fun onSubscribeResult(
            userId: String?,
            result: Int,
            videoTrack: AliRtcVideoTrack?,
            audioTrack: AliRtcAudioTrack?
        ) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onSubscribeResult--i:${result}-s:$userId")
                }
            })
        }

        /**
         * 取消订阅结果回调
         *
         * @param result 取消订阅的结果
         * @param s      用户ID
         */
        override fun onUnsubscribeResult(result: Int, s: String?) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onUnsubscribeResult--i:${result}-s:$s")
                }
            })
        }

        private class PerformanceRecoveryTask : Runnable {
            override fun run() {
                Logger.logDebug("RtcLog", "onPermormanceRecovery")
            }

        }
    }

    /**
     * Inner, so its callbacks can reach rtcCallbackListener and handleRemoteTrackAvailable of the
     * owning manager.
     */
    private inner class RtcEngineNotifyHandler : AliRtcEngineNotify() {
        /**
         * 订阅发布者状态通知回调
         *
         * @param infos AliSubscriberInfo数组
         * @param num   数组长度
         */
        override fun onParticipantSubscribeNotify(infos: Array<AliSubscriberInfo>, num: Int) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onParticipantSubscribeNotify--i:${num}-aliSubscriberInfos$infos")
                }
            })
        }

        /**
         * 远端用户上线回调
         *
         * @param s 用户ID
         */
        override fun onRemoteUserOnLineNotify(s: String?) {
            // Called directly on the engine's notifying thread, not on the UI thread, and before
            // the log line is posted.
            rtcCallbackListener.onRemoteUserOnline(s)
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onRemoteUserOnLineNotify--s:$s")
                }
            })
        }

        /**
         * 远端用户下线回调
         *
         * @param s 用户ID
         */
        override fun onRemoteUserOffLineNotify(s: String?) {
            // Offline users go through onRemoteUserStateChanged, the same callback
            // handleRemoteTrackAvailable uses when a user has no video track.
            rtcCallbackListener.onRemoteUserStateChanged(s)
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onRemoteUserOffLineNotify--s:$s")
                }
            })
        }

        /**
         * 订阅远端用户音视频状态同步回调
         *
         * @param userId     用户ID
         * @param audioTrack AliRtcAudioTrack
         * @param videoTrack AliRtcVideoTrack
         */
        override fun onSubscribeChangedNotify(
            userId: String,
            audioTrack: AliRtcAudioTrack,
            videoTrack: AliRtcVideoTrack
        ) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onSubscribeChangedNotify--s:$userId")
                }
            })
        }

        /**
         * 接收到远端video或audio数据回调
         *
         * @param uid          用户ID
         * @param audioTrack   音频track，AliRtcAudioTrack。
         * @param videoTrack   视频track，AliRtcVideoTrack。
         */
        override fun onRemoteTrackAvailableNotify(
            uid: String,
            audioTrack: AliRtcAudioTrack,
            videoTrack: AliRtcVideoTrack
        ) {
            // View setup is posted to the UI thread inside handleRemoteTrackAvailable, so this
            // returns at once.
            handleRemoteTrackAvailable(uid, audioTrack, videoTrack)
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onRemoteTrackAvailableNotify--s:$uid")
                }
            })
        }

        /**
         * 远端用户取消发布回调
         *
         * @param engine
         * @param uid    远端用户Uid
         */
        override fun onRemoteUserUnPublish(engine: AliRtcEngine, uid: String) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onRemoteUserUnPublish--s:$uid")
                }
            })
        }

        override fun onFirstFramereceived(uid: String, channelId: String?, streamId: String, time: Int) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onFirstFramereceived--i:${time}-s:$uid")
                }
            })
        }

        /**
         * 第一包上行媒体数据包已发送
         */
        override fun onFirstPacketSent(uid: String, channelId: String?, streamId: String, time: Int) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    Logger.logDebug("RtcLog", "onFirstPacketSent--i:${time}-s:$uid")
                }
            })
        }
    }

    /**
     * Set by initialize and read by each joinChannel call.
     */
    private lateinit var authInfo: AliRtcAuthInfo
    /**
     * Reading this before initialize throws UninitializedPropertyAccessException, and the notify
     * handler reads it on every online, offline and track event.
     */
    private lateinit var rtcCallbackListener: RtcCallbackListener
    /**
     * Readable by callers but only assigned by initialize. Every method below throws if it is used
     * before that.
     */
    lateinit var solneRel: AliRtcEngine
        private set
    private var userName = ""
    /**
     * The context passed to initialize, not the application context. It is used only to build
     * SophonSurfaceView instances in ensureCanvas.
     */
    private lateinit var context: Context

    var connected = false
        private set
    private val engineEventListener = EngineEventListener()
    private val notifyHandler = RtcEngineNotifyHandler()

    /**
     * Mirrors the last value given to muteMic. It starts true and initialize sets it to true
     * again.
     */
    var micMuted = true
        private set
    /**
     * Mirrors the last value given to enableSpeakerphone. initialize turns the speaker on directly
     * through the engine, so this stays at its default true.
     */
    var speakerEnabled = true
        private set

    /**
     * Does nothing while the camera is off.
     */
    fun switchCamera() {
        if (solneRel.isCameraOn) solneRel.switchCamera()
    }

    /**
     * Returns the engine's current camera type when the camera is on and the fixed value 1
     * otherwise.
     */
    fun getCameraType(): Int {
        return if (solneRel.isCameraOn) {
            solneRel.currentCameraType.cameraType
        } else {
            1
        }
    }

    /**
     * Order matters here. The handlers are attached before joinChannel, so join and track events
     * are not missed. onEngineReady runs before startPreview and joinChannel, so the listener gets
     * the engine before either happens. The engine comes from applicationContext, while context is
     * kept for view creation.
     */
    fun initialize(
        applicationContext: Context,
        context: Context,
        authInfo: AliRtcAuthInfo,
        userName: String,
        rtcCallbackListener: RtcCallbackListener
    ) {
        this.authInfo = authInfo
        this.rtcCallbackListener = rtcCallbackListener
        this.userName = userName
        this.context = context

        // Set before AliRtcEngine.getInstance is called.
        AliRtcEngine.setH5CompatibleMode(1)

        solneRel = AliRtcEngine.getInstance(applicationContext)
        solneRel.setRtcEngineEventListener(engineEventListener)
        solneRel.setRtcEngineNotify(notifyHandler)
        // A new observer bound to this listener is registered on each initialize call.
        solneRel.registerAudioVolumeObserver(AudioVolumeObserver(rtcCallbackListener))

        solneRel.enableSpeakerphone(true)

        solneRel.setDeviceOrientationMode(AliRtcEngine.AliRtcOrientationMode.AliRtcOrientationModeLandscapeLeft)

        // Goes through muteMic rather than the engine, so micMuted stays in step.
        muteMic(true)

        rtcCallbackListener.onEngineReady(solneRel)

        startPreview()
        joinChannel()
    }

    /**
     * Applies the camera profile and automatic publish and subscribe before joining.
     * onJoinRequested fires as soon as the request is issued, not when it succeeds. The outcome
     * only appears in onJoinChannelResult's log.
     */
    fun joinChannel() {
        solneRel.setVideoProfile(
            AliRtcEngine.AliRtcVideoProfile.AliRTCSDK_Video_Profile_360_640P_30,
            AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera
        )

        solneRel.setAutoPublishSubscribe(true, true)
        solneRel.joinChannel(authInfo, userName)

        rtcCallbackListener.onJoinRequested()
    }

    /**
     * Detaches the notify handler, event listener and volume observer first, so no callbacks reach
     * the listener during teardown. It then stops preview, leaves the channel and destroys the
     * engine. The singleton manager itself is kept, and initialize must run again to obtain a
     * fresh engine.
     */
    fun release() {
        solneRel.setRtcEngineNotify(null)
        solneRel.setRtcEngineEventListener(null)
        solneRel.unRegisterAudioVolumeObserver()
        solneRel.stopPreview()
        solneRel.leaveChannel()

        solneRel.destroy()
    }

    /**
     * Any exception from the engine is printed and swallowed, so initialize still goes on to
     * joinChannel when preview fails.
     */
    fun startPreview() {
        try {
            solneRel.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The flag is updated only after the engine call returns, so it is left unchanged if that call
     * throws.
     */
    fun enableSpeakerphone(enable: Boolean) {
        solneRel.enableSpeakerphone(enable)
        speakerEnabled = enable
    }

    /**
     * As with the speaker, micMuted changes only after muteLocalMic returns normally.
     */
    fun muteMic(mute: Boolean) {
        solneRel.muteLocalMic(mute)
        micMuted = mute
    }

    /**
     * Affects only the camera track, and no flag records the camera's mute state.
     */
    fun muteCamera(mute: Boolean) {
        solneRel.muteLocalCamera(mute, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera)
    }

    /**
     * Returns an empty string when the engine has no info for userId.
     */
    fun getDisplayName(userId: String): String {
        val userInfo: AliRtcRemoteUserInfo = solneRel.getUserInfo(userId) ?: return ""
        return userInfo.getDisplayName()
    }

    /**
     * Reuses the given canvas only when both it and its view are non-null. For example, a user
     * whose camera canvas exists but has no view gets a new canvas. The new canvas wraps a
     * SophonSurfaceView made from the stored context, placed on top in z-order as a media overlay,
     * in auto render mode.
     */
    private fun ensureCanvas(canvas: AliVideoCanvas?): AliVideoCanvas {
        if (canvas == null || canvas.view == null) {
            val c = AliVideoCanvas()
            val surfaceView = SophonSurfaceView(context)
            surfaceView.setZOrderOnTop(true)
            surfaceView.setZOrderMediaOverlay(true)
            c.view = surfaceView
            c.renderMode = AliRtcRenderModeAuto
            return c
        }
        return canvas
    }

    /**
     * Builds a new canvas on each call around the caller's view. mirror true enables mirroring for
     * all cases, false disables it, and the config always targets the camera track.
     */
    fun setLocalView(mirror: Boolean, surfaceView: SophonSurfaceView) {
        val aliRtcVideoCanvas = AliVideoCanvas()
        aliRtcVideoCanvas.view = surfaceView
        aliRtcVideoCanvas.renderMode = AliRtcRenderModeAuto
        aliRtcVideoCanvas.mirrorMode =
            if (mirror) AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled else AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable
        solneRel.setLocalViewConfig(
            aliRtcVideoCanvas,
            AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera
        )
    }

    /**
     * Runs on the UI thread because it may create views. If the engine has no info for uid,
     * nothing happens and no callback fires. audioTrack is passed in but not read.
     */
    private fun handleRemoteTrackAvailable(
        uid: String,
        audioTrack: AliRtcAudioTrack?,
        videoTrack: AliRtcVideoTrack?
    ) {
        ThreadUtils.runOnUiThread(object : Runnable {
            override fun run() {
                val remoteUserInfo: AliRtcRemoteUserInfo? = solneRel.getUserInfo(uid)
                if (remoteUserInfo != null) {
                    val cameraCanvas: AliVideoCanvas? = remoteUserInfo.getCameraCanvas()
                    val screenCanvas: AliVideoCanvas? = remoteUserInfo.getScreenCanvas()
                    var canvas: AliVideoCanvas? = null
                    var canvas2: AliVideoCanvas? = null
                    // For example, AliRtcVideoTrackBoth sets both canvases and makes two
                    // setRemoteViewConfig calls, Camera or Screen sets one of them, and
                    // AliRtcVideoTrackNo leaves both null.
                    when (videoTrack) {
                        AliRtcVideoTrack.AliRtcVideoTrackNo -> {
                        }

                        AliRtcVideoTrack.AliRtcVideoTrackCamera -> {
                            canvas = ensureCanvas(cameraCanvas)
                            solneRel.setRemoteViewConfig(
                                canvas,
                                uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera
                            )
                        }

                        AliRtcVideoTrack.AliRtcVideoTrackScreen -> {
                            canvas2 = ensureCanvas(screenCanvas)
                            solneRel.setRemoteViewConfig(
                                canvas2,
                                uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen
                            )
                        }

                        AliRtcVideoTrack.AliRtcVideoTrackBoth -> {
                            canvas = ensureCanvas(cameraCanvas)
                            solneRel.setRemoteViewConfig(
                                canvas,
                                uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera
                            )
                            canvas2 = ensureCanvas(screenCanvas)
                            solneRel.setRemoteViewConfig(
                                canvas2,
                                uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen
                            )
                        }

                        else -> {
                            // Exits run itself, so a null videoTrack or any other value skips both
                            // listener calls below.
                            return
                        }
                    }
                    // No canvas means the user now has no video, which is reported as a state
                    // change. Otherwise the listener gets the user info and the camera and screen
                    // canvases, either of which may be null.
                    if (null == canvas && null == canvas2) {
                        rtcCallbackListener.onRemoteUserStateChanged(remoteUserInfo.getUserID())
                    } else {
                        rtcCallbackListener.onRemoteViewReady(
                            remoteUserInfo,
                            canvas,
                            canvas2
                        )
                    }
                }
            }
        })
    }
}
