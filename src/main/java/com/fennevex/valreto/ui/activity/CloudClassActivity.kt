/*
 * Runs a live online class: it joins the classroom's audio/video channel, shows participants in a
 * video grid, draws pen dots and strokes on a paged whiteboard, and applies authority changes
 * pushed over MQTT. The ClassJoinBean given to start is read in initViews and copied into the
 * shared CourseState; its classroom id feeds the view models, the MQTT connection and the page
 * saves. setupListeners loads authority and the RTC token, and joinRtc then starts the engine,
 * whose RtcCallbackListener callbacks fill the grid. RxBus delivers MQTT and pen-connection events
 * to the @Subscribe methods, and onDestroy undoes the pen filter, bus registration, MQTT
 * connection and, once joined, RTC.
 */
package com.fennevex.valreto.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.classroom.RtcInfoRepository
import app.http.client.ApiClient
import app.permission.PermissionHelper
import app.pen.scanner.model.ConnectionState
import app.pen.scanner.model.PenColor
import app.bluetooth.scan.PenManager
import app.util.ApiCall
import app.util.CourseState
import app.util.DebouncedClickListener
import app.util.MqttManager
import app.util.PlayAudioManager
import app.util.RtcManager
import app.util.UserSession
import app.util.ViewClickListener
import app.whiteboard.model.BoardOperation
import app.whiteboard.model.StrokeOption
import com.alivc.rtc.AliRtcAuthInfo
import com.alivc.rtc.AliRtcEngine
import com.alivc.rtc.AliRtcRemoteUserInfo
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.OnlineClassMemberAdapter
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.AuthorityInfo
import com.fennevex.valreto.model.ChartUserBean
import com.fennevex.valreto.model.ClassJoinBean
import com.fennevex.valreto.model.MqttMessageObj
import com.fennevex.valreto.model.RtcInfoBean
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.ui.dialog.BrushToolDialog
import com.fennevex.valreto.ui.dialog.ClassInviteDialog
import com.fennevex.valreto.ui.dialog.CountDownDialog
import com.fennevex.valreto.ui.dialog.DrawPenAttributesDialog
import com.fennevex.valreto.ui.dialog.FinishClassDialog
import com.fennevex.valreto.ui.dialog.MemberManageDialog
import com.fennevex.valreto.ui.dialog.MoreDialog
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.viewmodels.ClassResourceModelView
import com.fennevex.valreto.viewmodels.RtcInfoViewModel
import com.fennevex.valreto.views.CommDialog
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import kotlinx.android.synthetic.main.activity_cloud_class.*
import org.webrtc.sdk.SophonSurfaceView

/**
 * 云课堂: 音视频、白板、成员权限与下课
 */
class CloudClassActivity : BaseActivity(), ViewClickListener, RtcManager.RtcCallbackListener,
    OnlineClassMemberAdapter.OnUserItemListener {

    companion object {
        /**
         * The extra key "classJoinBean" must match the one initViews reads, and passing null makes
         * initViews throw at its non-null assertion.
         */
        fun start(context: Context, classJoinBean: ClassJoinBean?) {
            val intent = Intent(context, CloudClassActivity::class.java)
            intent.putExtra("classJoinBean", classJoinBean)
            context.startActivity(intent)
        }
    }

    /**
     * Set in initViews, so anything that reads it, including the factory of rtcInfoViewModel, must
     * run after that.
     */
    private lateinit var classJoinBean: ClassJoinBean

    var smartPenConnectDialog: SmartPenConnectDialog? = null

    /**
     * Holds one grid tile per participant, local and remote; the RTC callbacks below add and
     * update tiles and remove them by user id.
     */
    private val memberAdapter = OnlineClassMemberAdapter(false, this)

    /**
     * Supplies the classroom authority, the close-classroom request and the whiteboard page saves
     * for this screen.
     */
    private val resourceModelView: ClassResourceModelView by lazy {
        ViewModelProvider(this)[ClassResourceModelView::class.java]
    }

    /**
     * The RTC token is asked for once, for this classroom's channel.
     */
    private val rtcInfoViewModel: RtcInfoViewModel by lazy {
        // A custom factory is needed because RtcInfoViewModel takes a repository and the classroom
        // id in its constructor, which the default factory cannot supply.
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                RtcInfoViewModel(RtcInfoRepository(), classJoinBean.classroomId) as T
        })[RtcInfoViewModel::class.java]
    }

    /**
     * One surface is created lazily and reused for the local preview and the local member tile, so
     * toggling mirror reapplies the same view.
     */
    private val localSurface: SophonSurfaceView by lazy { SophonSurfaceView(this) }

    /**
     * Set once joinRtc has started the engine. Mic and camera changes and release are skipped
     * while it is false, so such authority messages that arrive earlier only update the stored
     * member rows.
     */
    private var rtcJoined = false

    /**
     * 本地画面镜像, MoreDialog 切换
     */
    private var mirror = true

    /**
     * 画笔权限 (authority type 0)
     */
    private var penEnabled = true

    /**
     * Current page, starting from the page stored with the class; a left turn stops at page 1, so
     * the page never drops below 1.
     */
    private var whiteBoardPage = 1

    /**
     * The board operation whose colours and width DrawPenAttributesDialog sets.
     */
    private var penOperation = BoardOperation.OPERATION_PEN

    /**
     * Live pen dots are drawn on the whiteboard while the pen authority allows it; none is cached.
     */
    private val dotListener = { dot: DotUnit ->
        if (penEnabled) {
            stroke_view.enqueueDot(dot)
        }
        false
    }

    override fun getLayoutId(): Int = R.layout.activity_cloud_class

    override fun initViews() {
        // The bean is required, so a launch without this extra throws here.
        classJoinBean = intent.getParcelableExtra("classJoinBean")!!
        // CourseState is a shared singleton, so it is reset to drop any earlier values before this
        // classroom's id, sponsor and names are stored.
        CourseState.instance.reset()
        CourseState.instance.classroomId = classJoinBean.classroomId
        CourseState.instance.sponsorId = classJoinBean.sponsorId
        CourseState.instance.classroomName = classJoinBean.classroomName
        CourseState.instance.teacherName = classJoinBean.sponsorName

        tv_toolbar_title.text = classJoinBean.classroomName
        whiteBoardPage = classJoinBean.whiteBoardPage
        tv_whiteboard_page.text = whiteBoardPage.toString()
        stroke_view.setFromVideoClass(true)

        rv_member_video.layoutManager = GridLayoutManager(this, 4)
        rv_member_video.adapter = memberAdapter

        // Each of these five views reaches onClick through DebouncedClickListener, and onClick
        // routes the tap by view id.
        listOf<View>(iv_toolbar_back, iv_toolbar_right_img, tv_member, tv_more, tv_brush_tool).forEach {
            it.setOnClickListener(DebouncedClickListener(it, this))
        }

        // Registering lets RxBus deliver to onMqttMessage and onPenConnectState; onDestroy undoes
        // it.
        RxBus.get().register(this)
        MqttManager.getInstance().connect(classJoinBean.classroomId, UserSession.userId)
    }

    override fun setupListeners() {
        // Only authority types 1 and 4 are copied into CourseState, so a failed load or any other
        // type leaves the stored values as they were.
        resourceModelView.getClassroomAuthority().observe(this) { state ->
            if (state.isSuccess) {
                state.data?.authority?.forEach {
                    when (it.authorityType) {
                        // 1 全员语音, 4 家长旁听
                        1 -> CourseState.instance.voiceAuthority = it.authorityValue
                        4 -> CourseState.instance.parentMonitorAuthority = it.authorityValue
                    }
                }
            }
        }
        // A student's pen follows the pen authority held for them; the teacher keeps every authority.
        penEnabled = CourseState.instance.isCurrentUser()
        if (!penEnabled) {
            // The pen is enabled only if this user's entry in the member list has an authority of
            // type 0 with value 1. A missing member or list, any other value, or a failed call
            // keeps it false.
            ApiCall.execute(ApiClient.getInstance().requestApi.getMembers(UserSession.userId, UserSession.token, classJoinBean.classroomId),
                success = { penEnabled = it.result?.membersInfo?.find { m -> m.uid == UserSession.userId }?.authority?.any { a -> a.authorityType == 0 && a.authorityValue == 1 } == true },
                fail = {})
        }
        // The engine starts only after the token arrives successfully; a failed state never joins.
        rtcInfoViewModel.rtcInfo.observe(this) { state ->
            if (state.isSuccess) {
                joinRtc(state.data!!)
            }
        }
    }

    /**
     * Copies the server's RTC credentials into the auth info field by field, and turns the address
     * list into the array that setGslb expects.
     */
    private fun joinRtc(rtcInfo: RtcInfoBean) {
        val authInfo = AliRtcAuthInfo()
        authInfo.setAppId(rtcInfo.rtcAppid)
        authInfo.setNonce(rtcInfo.rtcNonce)
        authInfo.setToken(rtcInfo.rtcToken)
        authInfo.setTimestamp(rtcInfo.rtcTimestamp.toLong())
        authInfo.setGslb(rtcInfo.rtcAddress.toTypedArray())
        authInfo.setChannelId(rtcInfo.rtcChannelid)
        authInfo.setUserId(rtcInfo.rtcUid)
        RtcManager.instance.initialize(applicationContext, this, authInfo, UserSession.name, this)
        rtcJoined = true
    }

    override fun onResume() {
        super.onResume()
        // The filter is set again on every resume and removed only in onDestroy.
        PenManager.getInstance().setDotFilter(dotListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        PenManager.getInstance().removeDotFilter(dotListener)
        RxBus.get().unregister(this)
        MqttManager.getInstance().disconnect()
        // The RTC session is released only once joinRtc has been reached, because before that
        // nothing was initialized here.
        if (rtcJoined) {
            RtcManager.instance.release()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_toolbar_back -> showFinishDialog()
            R.id.iv_toolbar_right_img -> {
                // The pen connect button first asks for both location permissions, and
                // PermissionResultListener handles the result.
                PermissionHelper.with(this)
                    .permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                    .request(PermissionResultListener(this))
            }
            R.id.tv_member -> MemberManageDialog().show(supportFragmentManager)
            R.id.tv_more -> {
                val moreDialog = MoreDialog()
                // MoreDialog reports 1 for invite and 2 for mirror
                moreDialog.dismissListener = { resultCode ->
                    when (resultCode) {
                        1 -> ClassInviteDialog().showDialog(supportFragmentManager)
                        2 -> {
                            // Each press flips mirroring and reapplies the local view, so the
                            // first press turns it from true to false.
                            mirror = !mirror
                            RtcManager.instance.setLocalView(mirror, localSurface)
                        }
                    }
                }
                moreDialog.show(supportFragmentManager)
            }
            R.id.tv_brush_tool -> showBrushTool()
        }
    }

    private fun showFinishDialog() {
        val finishClassDialog = FinishClassDialog()
        finishClassDialog.setOnConfirmListener(object : FinishClassDialog.ConfirmListener {
            override fun onConfirm() {
                // onConfirm only finishes this activity; it does not call closeClassroom.
                finish()
            }

            override fun onClose() {
                // A successful close is broadcast, and every member, this one included, leaves
                // on that message.
                resourceModelView.closeState.observe(this@CloudClassActivity, CloseClassroomObserver.instance)
                resourceModelView.closeClassroom(classJoinBean.classroomId)
            }
        })
        finishClassDialog.show(supportFragmentManager)
    }

    /**
     * 白板工具: 画笔、荧光笔、橡皮与翻页
     */
    private fun showBrushTool() {
        val brushToolDialog = BrushToolDialog()
        brushToolDialog.onOperationSelected = { operation ->
            when (operation) {
                BoardOperation.OPERATION_PEN, BoardOperation.OPERATION_MARK -> {
                    // Pen and highlighter each record penOperation and set the stroke view's edit
                    // mode; penOperation later decides whether a chosen colour goes to the pen or
                    // the highlighter.
                    penOperation = operation
                    stroke_view.editMode = if (operation == BoardOperation.OPERATION_PEN) StrokeView.EditMode.STROKE else StrokeView.EditMode.MARK
                    showPenAttributes(operation)
                }
                BoardOperation.OPERATION_ERASER -> {
                    // The eraser changes only the edit mode, so penOperation keeps the last pen or
                    // highlighter choice, and a colour picked in the eraser's dialog still goes to
                    // that tool.
                    stroke_view.editMode = StrokeView.EditMode.ERASER
                    showPenAttributes(operation)
                }
                else -> {
                }
            }
        }
        // The dialog reports the button that closed it by the operation's ordinal.
        brushToolDialog.dismissListener = { resultCode ->
            when (resultCode) {
                // A left turn on page 1 is ignored and page 3 goes to 2; right turns have no upper
                // bound here, so page 3 becomes 4.
                BoardOperation.OPERATION_LEFT_BACK.ordinal -> if (whiteBoardPage > 1) turnPage(whiteBoardPage - 1)
                BoardOperation.OPERATION_RIGHT_BACK.ordinal -> turnPage(whiteBoardPage + 1)
            }
        }
        brushToolDialog.show(supportFragmentManager, BrushToolDialog.tag)
    }

    private fun showPenAttributes(operation: BoardOperation) {
        val attributesDialog = DrawPenAttributesDialog(operation)
        attributesDialog.setAttributeListener { strokeOption ->
            when (strokeOption) {
                StrokeOption.CLEAR_STROKE -> stroke_view.clearPages(false)
                StrokeOption.WIDTH_FIRST -> stroke_view.setPenWidth(1f)
                StrokeOption.WIDTH_SECOND -> stroke_view.setPenWidth(2f)
                StrokeOption.WIDTH_THIRD -> stroke_view.setPenWidth(3f)
                else -> {
                    // The eight colours follow PenColor's ids in order.
                    val color = PenColor.fromId(strokeOption.ordinal)
                    if (penOperation == BoardOperation.OPERATION_MARK) {
                        stroke_view.setMarkColor(color)
                    } else {
                        stroke_view.setPenColor(color)
                    }
                }
            }
        }
        attributesDialog.show(supportFragmentManager)
    }

    /**
     * A new page starts empty, and the page is stored as the classroom's whiteboard state.
     */
    private fun turnPage(page: Int) {
        whiteBoardPage = page
        tv_whiteboard_page.text = page.toString()
        stroke_view.clearPages(true)
        resourceModelView.saveClassroomState(classJoinBean.classroomId, page, -1, "")
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag(MqttManager.MESSAGE_TAG)])
    fun onMqttMessage(messageObj: MqttMessageObj) {
        // Runs on the main thread; message types other than authority and close-classroom are
        // ignored.
        when (messageObj.mqttMessageType) {
            MqttManager.MqttMessageType.AUTHORITY -> onAuthority(messageObj.messageData as MqttManager.AuthorityMessage)
            // The activity finishes only when the countdown dialog calls back.
            MqttManager.MqttMessageType.CLOSE_CLASSROOM -> CountDownDialog { finish() }.showDialog(supportFragmentManager)
        }
    }

    /**
     * Keeps the member table in step and applies a change meant for this user; the teacher keeps
     * every authority.
     */
    private fun onAuthority(message: MqttManager.AuthorityMessage) {
        val memberInfoDao = ValreToDatabase.getInstance(this).memberInfoDao()
        // An empty uid targets every stored member except the sponsor. Otherwise only that uid's
        // row is updated, and an unknown uid updates nothing.
        val members = if (message.uid.isEmpty()) {
            memberInfoDao.getAllList().filter { it.uid != CourseState.instance.sponsorId }
        } else {
            listOfNotNull(memberInfoDao.getByUid(message.uid))
        }
        members.forEach { member ->
            val authority = member.authority ?: mutableListOf()
            // Removing before adding keeps at most one entry per authority type: a member holding
            // [(0,1),(1,0)] who receives type 1 with value 1 ends with [(0,1),(1,1)].
            authority.removeAll { it.authorityType == message.authorityType }
            authority.add(AuthorityInfo(message.authorityType, message.authorityValue))
            member.authority = authority
            memberInfoDao.update(member)
        }
        // Only a class-wide voice change also updates the shared voiceAuthority, which
        // onEngineReady reads when it mutes.
        if (message.uid.isEmpty() && message.authorityType == 1) {
            CourseState.instance.voiceAuthority = message.authorityValue
        }
        // The change is skipped on this device when CourseState.isCurrentUser() is true or when
        // the message names another member, so it applies to class-wide messages and to messages
        // naming this user.
        if (CourseState.instance.isCurrentUser() || (message.uid.isNotEmpty() && message.uid != UserSession.userId)) {
            return
        }
        // Only value 1 grants; any other value revokes, so type 1 with value 0 mutes the mic.
        val allowed = message.authorityValue == 1
        when (message.authorityType) {
            0 -> penEnabled = allowed
            // Mic and camera change only after joinRtc; before that the stored rows are the only
            // effect.
            1 -> if (rtcJoined) RtcManager.instance.muteMic(!allowed)
            2 -> if (rtcJoined) RtcManager.instance.muteCamera(!allowed)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("connect_state")])
    fun onPenConnectState(state: ConnectionState) {
        when (state) {
            // Only the connected and disconnected states swap the toolbar icon; any other state
            // leaves it unchanged.
            ConnectionState.CONNECTED -> iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
            ConnectionState.DISCONNECTED -> iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
            else -> {
            }
        }
    }

    // ---- 音视频回调 ----

    override fun onJoinRequested() {
    }

    /**
     * The teacher speaks from the start; a student stays muted while the class is muted.
     */
    override fun onEngineReady(engine: AliRtcEngine) {
        RtcManager.instance.muteMic(!CourseState.instance.isCurrentUser() && CourseState.instance.voiceAuthority == 0)
        RtcManager.instance.setLocalView(mirror, localSurface)
        // The local tile is keyed by this user's id and carries the local preview surface.
        memberAdapter.updateItem(ChartUserBean(UserSession.userId).apply {
            mUserName = UserSession.name
            mCameraSurface = localSurface
        }, true)
    }

    override fun onRemoteViewReady(
        remoteUserInfo: AliRtcRemoteUserInfo?,
        mCameraCanvas: AliRtcEngine.AliVideoCanvas?,
        mScreenCanvas: AliRtcEngine.AliVideoCanvas?,
    ) {
        // A null user is ignored; either canvas may be null, which leaves that surface null on the
        // tile.
        val userInfo = remoteUserInfo ?: return
        memberAdapter.updateItem(ChartUserBean(userInfo.getUserID()).apply {
            mUserName = userInfo.getDisplayName()
            mCameraSurface = mCameraCanvas?.view as SophonSurfaceView?
            mScreenSurface = mScreenCanvas?.view as SophonSurfaceView?
        }, true)
    }

    override fun onRemoteUserStateChanged(userId: String?) {
        // The removal is posted to the UI thread, and a null id returns before anything is
        // removed.
        runOnUiThread { memberAdapter.removeItem(userId ?: return@runOnUiThread, true) }
    }

    override fun onAudioVolume(uid: String?, volume: Int) {
    }

    override fun onRemoteUserOnline(uid: String?) {
        val userId = uid ?: return
        runOnUiThread {
            // A user who comes online gets a tile with only a name; the camera and screen surfaces
            // are set when onRemoteViewReady reports them.
            memberAdapter.updateItem(ChartUserBean(userId).apply {
                mUserName = RtcManager.instance.getDisplayName(userId)
            }, true)
        }
    }

    /**
     * Tiles cannot be selected on this screen, and a tap on an item does nothing.
     */
    override fun canSelect(bean: ChartUserBean, flag: Boolean): Boolean = false

    override fun onUserItemClick(view: View, bean: ChartUserBean, position: Int, flag: Boolean) {
    }

    // ---- 智能笔连接结果 (ConnectionStateHandler) ----

    fun updatePenBattery() {
        // The battery and already-bound warnings also play a sound; the not-exist and generic
        // failures only show the dialog.
        PlayAudioManager.getInstance().playAsset("pen_batter_level.mp3", this)
        showPenTip(R.string.smart_pen_batter_level_title, R.string.smart_pen_batter_level_tip)
    }

    fun onConnectBound() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_bind.mp3", this)
        showPenTip(R.string.smart_pen_connect_fail_title, R.string.smart_pen_connect_bound_tip)
    }

    fun onConnectNotExist() {
        showPenTip(R.string.smart_pen_connect_fail_title, R.string.smart_pen_connect_not_exist_tip)
    }

    fun onConnectFail() {
        showPenTip(R.string.smart_pen_connect_fail_title, R.string.smart_pen_connect_fail_tip)
    }

    private fun showPenTip(titleRes: Int, tipRes: Int) {
        // Every pen tip uses the same image and a single confirm button; only the title and
        // message change.
        CommDialog.Builder()
            .setTitle(getString(titleRes))
            .setMessage(getString(tipRes))
            .setCloseButtonVisible(true)
            .setTipImageRes(R.drawable.ic_smart_connect_bound)
            .setRightButton(getString(R.string.confirm), CloseDialogListener.DISMISS_LISTENER)
            .build()
            .showDialog(supportFragmentManager)
    }
}
