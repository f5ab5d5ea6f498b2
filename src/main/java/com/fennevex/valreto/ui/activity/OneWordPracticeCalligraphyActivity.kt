/*
 * Shows one character's calligraphy page: a demonstration video, the character's pinyin, strokes,
 * radical and structure, up to four past homework results, and the entry into smart-pen practice.
 * handleIntent reads the course and character ids and checks the local practice files, then
 * loadCharDetail fetches the detail, which fills the player and text views and triggers
 * loadHomeWorkList. RxBus events drive the pen icon, battery toasts, failure dialogs and page
 * refreshes; the registration in initViews is paired with the unregister in onDestroy. Connecting
 * a pen runs the chain of checks in checkBluetoothAndConnect, and practice starts through an
 * optional clear-or-continue dialog before startPractice. currentChar stays null until a detail
 * load succeeds, so the practice buttons do nothing before then.
 */
package com.fennevex.valreto.ui.activity

import app.util.AppHelper
import app.util.PlayAudioManager
import app.util.DateUtils
import app.util.DebouncedClickListener
import app.util.FileUtils
import app.util.ImageLoader
import app.util.Preference
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import app.video.cache.VideoCacheProxy
import app.ui.dialog.LoadingDialog
import app.bluetooth.scan.PenManager
import app.pen.note.core.store.AppSession
import app.ink.model.BatteryLevelWrapper
import app.pen.scanner.model.ConnectionState
import com.hjq.permissions.OnPermissionCallback
import app.permission.PermissionHelper
import app.video.cache.VideoCacheServer
import com.yc.video.player.OnVideoStateListener

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.location.LocationManager
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.CommonAdapter
import com.fennevex.valreto.adapter.recycle.MultiItemTypeAdapter
import com.fennevex.valreto.adapter.recycle.ViewHolder
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.CharBean
import com.fennevex.valreto.model.HomeWorkBean
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.ui.dialog.SmartPenConnectedDialog
import com.fennevex.valreto.videoplayer.VideoPlayerController
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.views.CommDialog
import com.fennevex.valreto.views.GridDividerItemDecoration
import com.fennevex.valreto.views.InputConfirmDialog
import com.yc.kernel.inter.AbstractVideoPlayer
import com.yc.video.player.VideoPlayer
import com.yc.video.ui.view.BasisVideoController

import java.io.File

import kotlinx.android.synthetic.main.activity_one_word_practice_calligraphy.*

import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils

class OneWordPracticeCalligraphyActivity : BaseActivity(), ViewClickListener {

    /**
     * Both ids come only from the "course_id" and "char_id" extras read in handleIntent, and both
     * are force-unwrapped when loadCharDetail runs.
     */
    private var courseId: String? = null
    private var charId: String? = null
    /**
     * Set from a successful detail load and reset to null in handleIntent; the practice click
     * handler and loadHomeWorkList act only while it is non-null.
     */
    private var currentChar: CharBean? = null
    private var isTrial: Boolean = false
    /**
     * This same list instance is handed to the history adapter, so loadHomeWorkList changes it in
     * place and then notifies the adapter rather than replacing it.
     */
    private val homeWorkList = mutableListOf<HomeWorkBean>()
    /**
     * The view model is created on first use, so the first fetch in loadCharDetail is what creates
     * it.
     */
    private val courseViewModel by lazy { ViewModelProvider(this).get(CourseViewModel::class.java) }
    private var historyHomeworkAdapter: CommonAdapter<HomeWorkBean>? = null
    private var videoController: BasisVideoController? = null
    private var proxyCache: VideoCacheServer?=null
    /**
     * The "update_course_status" event is posted once per activity instance, after the first
     * successful detail load; later reloads leave this false and post nothing.
     */
    private var shouldNotifyCourseUpdate = true
    private var penConnectedDialog: SmartPenConnectedDialog? = null
    private var penConnectDialog: SmartPenConnectDialog? = null

    private var boundDialog: CommDialog? = null
    private var batteryLevelDialog: CommDialog? = null
    private var locationCloseDialog: CommDialog? = null
    private var bluetoothCloseDialog: CommDialog? = null
    private var notExistDialog: CommDialog? = null
    private var operateFailDialog: CommDialog? = null
    /**
     * Set on every CONNECTED event and cleared by the next "battery_achieved" event, so that event
     * shows one battery toast after a connection.
     */
    private var batteryReportPending: Boolean = false

    /**
     * Saves and restores the playback position by video url across onPause and onResume, and is
     * also passed to the player as its progress manager.
     */
    private var progressManager: VideoCacheProxy? = null

    override fun getLayoutId(): Int = R.layout.activity_one_word_practice_calligraphy

    override fun setupListeners() {
    }

    /**
     * Back leaves the screen only when video_player is null or onBackPressed() returns false; a true
     * result consumes the press.
     */
    override fun onBackPressed() {
        if (video_player==null||!video_player.onBackPressed()){
            super.onBackPressed()
        }
    }
    /**
     * The toast reads the level from PenManager's connected pen, while the low-battery check below
     * reads the event's own level, so the two can come from different sources.
     */
    @Subscribe(tags = [Tag("battery_achieved")], thread = EventThread.MAIN_THREAD)
    fun onBatteryAchieved(event: BatteryLevelWrapper) {
        if (batteryReportPending) {
            batteryReportPending = false
            val penInfo = PenManager.instance.connectedPen
            if (penInfo != null) {
                // The code shows the charging toast for this exact value instead of a percentage;
                // the same test appears in penConnectStatusChanged.
                if (penInfo.batteryLevel == 32767) {
                    ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                } else {
                    // The level is multiplied by ten for display, so a level of 7 is shown as
                    // "70%".
                    val batteryLeft = String.format(getString(R.string.smart_pen_connect_ok_batter_left), "${penInfo.batteryLevel * 10}%")
                    ToastHelper.showText(batteryLeft)
                }
            }
        }
        // Levels 0, 1 and 2 open the low-battery dialog on every event, whether or not a report
        // was pending.
        if (event.batteryLevel < 3){
            showPenBatteryDialog()
        }
    }
    /**
     * Clicks arrive through DebouncedClickListener wrappers set up in initViews; the toolbar icon
     * either shows pen details or starts the connect checks, depending on the current connection
     * state.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_toolbar_right_img -> {
                if (PenManager.instance.connectionState == ConnectionState.CONNECTED) {
                    showPenConnectedDialog()
                } else {
                    checkBluetoothAndConnect()
                }
            }
            // The in-practice badge and the submit button share one path. When local practice data
            // exists the user first picks clear or continue, and both choices end in
            // startPractice.
            R.id.img_during_practice,
            R.id.btn_submit_homework -> {
                currentChar?.let {
                    if (hasPracticeRecord()) {
                        showClearOrContinueDialog {
                            startPractice(it)
                        }
                    } else {
                        startPractice(it)
                    }
                }
            }
        }
    }

    /**
     * Releases the player and unregisters from RxBus, matching the register call at the start of
     * initViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        video_player?.release()
        RxBus.get().unregister(this)
    }

    /**
     * A new intent reuses this instance, so ids, the practice badge and the detail are all
     * reloaded from the new extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
    /**
     * Saves the position under the current url before pausing, so onResume can seek back to it.
     */
    override fun onPause() {
        super.onPause()
        if (video_player!=null) {
            progressManager?.saveProgress(video_player.url, video_player.currentPosition)
            video_player.pause()
        }
    }
    /**
     * When no position is saved the player just resumes without seeking.
     */
    override fun onResume() {
        super.onResume()
        if (video_player!=null) {
            var curPos = progressManager?.getSavedProgress(video_player.url)
            if (curPos != null) {
                video_player.seekTo(curPos)
            }
            video_player.resume()
        }
    }

    /**
     * Events come in on the main thread, so the toolbar icon and dialogs can be changed directly
     * here.
     */
    @Subscribe(tags = [Tag("connect_state")], thread = EventThread.MAIN_THREAD)
    fun penConnectStatusChanged(state: ConnectionState) {
        when (state) {
            ConnectionState.CONNECTED -> {
                // Set before the battery branches, so the next "battery_achieved" event shows the
                // level once more, even when a toast is already shown here.
                batteryReportPending = true
                iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
                val penInfo = PenManager.instance.connectedPen
                if (penInfo != null) {
                    when {
                        // A zero level asks the pen for its status instead of showing a toast; the
                        // level then comes back through the "battery_achieved" subscriber.
                        penInfo.batteryLevel == 0 -> PenManager.instance.pollPenStatus()
                        penInfo.batteryLevel == 32767 -> {
                            ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                        }
                        else -> {
                            val batteryLeft = String.format(getString(R.string.smart_pen_connect_ok_batter_left), "${penInfo.batteryLevel * 10}%")
                            ToastHelper.showText(batteryLeft)
                        }
                    }
                }
            }
            // Any open pen-details dialog is dismissed, since it no longer applies once the pen is
            // disconnected.
            ConnectionState.DISCONNECTED -> {
                iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
                AppHelper.dismissFragment(penConnectedDialog)
                // With no Bluetooth adapter, or with one that is on, the disconnect sound and
                // toast play. With the adapter off, only the Bluetooth-off dialog appears, and
                // that dialog plays its own sound.
                val adapter = BluetoothAdapter.getDefaultAdapter()
                if (adapter == null) {
                    // 播 pen_disconnect.mp3 音频文件
                    PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3",this)
                    ToastHelper.showResource(R.string.smart_pen_disconnect)
                    return
                }
                if (!adapter.isEnabled) {
                    showBluetoothCloseDialog()
                } else {
                    // 播 pen_disconnect.mp3 音频文件
                    PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3",this)
                    ToastHelper.showResource(R.string.smart_pen_disconnect)
                }
            }
            else -> iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
        }
    }

    /**
     * Updates the badge from the local practice files and then runs a full detail reload, which
     * also reloads the homework list.
     */
    @Subscribe(tags = [Tag("refresh_course")], thread = EventThread.MAIN_THREAD)
    fun refreshCourse(o: Any?) {
        if (hasPracticeRecord()) {
            img_during_practice.visibility=View.VISIBLE
        } else {
            img_during_practice.visibility=View.GONE
        }
        loadCharDetail()
    }
    /**
     * Only toggles views and fetches nothing. With a local record, the "no record" text is hidden
     * so it does not show next to the badge.
     */
    @Subscribe(tags = [Tag("refresh_ui_of_history_homework")], thread = EventThread.MAIN_THREAD)
    fun refreshUiOfHistoryHomework(o: Any?) {
        if (hasPracticeRecord()) {
            img_during_practice.visibility=View.VISIBLE        //本课练习中
            tv_record_no.visibility=View.GONE
        } else {
            img_during_practice.visibility=View.GONE
        }
    }

    /**
     * Deletes the Room rows and the files directory for this user and character. These are the
     * same directory and key that hasPracticeRecord checks, so afterwards it returns false.
     */
    private fun clearPracticeData(){
        ValreToDatabase.getInstance(this).copyBookDao().deleteByCharId(UserSession.userId,charId+"+")
        var dir=File(getExternalFilesDir(null)!!.absolutePath, AppSession.joinWithDash(UserSession.userId,charId+"+"))
        FileUtils.deleteRecursively(dir)
    }
    /**
     * The order matters: RxBus is registered first, the player and cache are set up before any url
     * is given, and the history adapter exists before handleIntent starts the loads that notify
     * it.
     */
    override fun initViews() {
        RxBus.get().register(this)
        ToolbarHelper.applyTitleRes(this, R.string.calligraphy, R.color.colorPrimary)
        iv_toolbar_right_img.visibility = View.VISIBLE
        iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
        if (PenManager.instance.connectionState == ConnectionState.CONNECTED) {
            iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
        } else {
            iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
        }

        // The controller is kept in a field because loadCharDetail later loads the practice image
        // into its thumb view.
        videoController=VideoPlayerController(this)
        video_player.setController(videoController)
        progressManager= VideoCacheProxy(this, video_player as VideoPlayer<AbstractVideoPlayer>)
        video_player.setProgressManager(progressManager)
        // The cache size is 100 * 1024 * 1024 = 104,857,600 bytes; loadCharDetail passes every
        // video url through this server's proxy url.
        proxyCache=VideoCacheServer.Builder(this)
            .maxCacheSize(100L*1024*1024)
            .build()

        video_player.setOnStateChangeListener(object :OnVideoStateListener{
            override fun onPlayerStateChanged(playerState: Int) {

            }

            override fun onPlayStateChanged(playState: Int) {
                // 播放结束时若处于全屏则退出全屏并恢复竖屏
                if (playState==5){
                    if(video_player.currentPlayerState==1002 ){
                        video_player.stopFullScreen()
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

            }

        })

        iv_toolbar_right_img.setOnClickListener(DebouncedClickListener(iv_toolbar_right_img, this))
        img_during_practice.setOnClickListener(DebouncedClickListener(img_during_practice, this))
        btn_submit_homework.setOnClickListener(DebouncedClickListener(btn_submit_homework, this))
        // Four columns match the cap of four items in the history adapter, so the history fits in
        // a single row.
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        setupHistoryRecycler()
        setupVideoLayout()
        handleIntent(intent)

    }

    /**
     * Sizes the player to the screen width minus 40dp, with a 16:9 height and a 10dp top margin.
     */
    fun setupVideoLayout() {
        var config = AutoSizeConfig.getInstance()
        var screenWidth = config.screenWidth
        // For example, with a screen width of 1080px and 40dp equal to 120px, the width is 960.
        var width = (screenWidth - AppHelper.dipToPx(40.0f)).toInt()
        // Integer arithmetic gives a 16:9 height: 960 * 9 / 16 = 540.
        var height = width * 9 / 16
        val layoutParams =
            LinearLayout.LayoutParams(width, height)
        layoutParams.topMargin = AppHelper.dipToPx(10.0f).toInt()
        layoutParams.gravity = Gravity.CENTER
        video_player.setLayoutParams(layoutParams)

    }

    /**
     * Each call registers a new observer on the returned data. Loading shows the shared
     * LoadingDialog, and both success and error dismiss it.
     */
    @SuppressLint("SetTextI18n")
    fun loadCharDetail() {
        courseViewModel.fetchCharDetail(courseId!!, charId!!).observe(this, Observer { resource ->
            when {
                resource.isLoading() -> LoadingDialog.show(this)
                resource.isSuccess() -> {
                    LoadingDialog.dismiss()
                    resource.data?.let {
                        if (it.currentChar.practiceVideoUrl.isNotEmpty()) {
                            video_player.visibility = View.VISIBLE
                        }
                        // The player is released before a new url is set, so a reload replaces
                        // whatever was loaded before.
                        video_player.release()
                        // isTrial is true only when isTry equals 1; any other value counts as not
                        // a trial.
                        isTrial = it.isTry == 1

                        // When proxyCache is null, null is passed as the url.
                        video_player.setUrl(proxyCache?.getProxyUrl(it.currentChar.practiceVideoUrl))
                        currentChar = it.currentChar

                        ImageLoader.loadImage(this, it.currentChar.practiceImageUrl, videoController!!.thumb)
                        tv_word.setBackgroundResource(R.drawable.ic_word_bg)
                        tv_word.text = currentChar!!.charName
                        tv_word.setTextSize(89f)
                        tv_pinyin.text = getString(R.string.pinyin, currentChar!!.spell)
                        tv_strokes.text = getString(R.string.strokes, currentChar!!.strokeNum)
                        tv_radical.text = getString(R.string.radical, currentChar!!.radical)
                        tv_structure.text = currentChar!!.charStructure
                        loadHomeWorkList()
                        // The first successful load after creation posts "update_course_status";
                        // reloads from refresh_course or onNewIntent do not post it again.
                        if (shouldNotifyCourseUpdate) {
                            RxBus.get().post("update_course_status",this)
                            shouldNotifyCourseUpdate = false
                        }
                    }
                }
                resource.isError() -> {
                    LoadingDialog.dismiss()
                }
            }
        })
    }

    /**
     * The adapter reads homeWorkList directly, so it shows whatever loadHomeWorkList has put there
     * after the last notify.
     */
    fun setupHistoryRecycler() {
        historyHomeworkAdapter = object : CommonAdapter<HomeWorkBean>(this,R.layout.item_history_homework, homeWorkList) {
            override fun getItemCount(): Int {
                // Caps the visible items at four: a list of 6 shows 4, and a list of 3 shows 3.
                return if (super.getItemCount() <= 4) super.getItemCount() else 4
            }
            override fun convert(holder: ViewHolder, t: HomeWorkBean, position: Int) {
                // hwTime is multiplied by 1000 before formatting, so a value of 1,700,000,000
                // becomes 1,700,000,000,000.
                holder.setText(R.id.tv_date, DateUtils.formatMonthDay(t.hwTime.toLong() * 1000))
                holder.setText(R.id.tv_average_score, t.averageScore)
            }
        }
        historyHomeworkAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                // The position is always below four and within the list size, so indexing
                // homeWorkList here stays in range.
                WorkDetailsActivity.start(this@OneWordPracticeCalligraphyActivity, homeWorkList[position])
            }
        })
        recyclerView.adapter = historyHomeworkAdapter
        recyclerView.addItemDecoration(GridDividerItemDecoration(AutoSizeUtils.dp2px(this,20f), Color.WHITE))
    }

    /**
     * A record exists only when both the per-user, per-character directory and the "<charId>+.txt"
     * file inside it exist and the file is non-empty. An empty file counts as no record.
     */
    fun hasPracticeRecord(): Boolean {
        var noteFileDir=File(getExternalFilesDir(null)!!.absolutePath, AppSession.joinWithDash(UserSession.userId,charId+"+"))
        if (noteFileDir.exists()){
            var noteFile=File(noteFileDir,charId+"+"+".txt")
            return (noteFile.exists() && noteFile.length()>0)
        }
        return false
    }

    /**
     * Requests homework for the current character's scheduleId with "4", which matches the
     * four-item cap. It does nothing while currentChar is null.
     */
    fun loadHomeWorkList() {
        currentChar?.let {
            courseViewModel.fetchHomeworkList(it.scheduleId, "4").observe(this, Observer { resource ->
                if (resource.isSuccess()) {
                    resource.data?.let {
                        homeWorkList.clear()
                        homeWorkList.addAll(it.homeworkList)
                        if (homeWorkList.size > 0) {
                            recyclerView.visibility = View.VISIBLE
                            tv_record_no.visibility = View.GONE
                            historyHomeworkAdapter?.notifyDataSetChanged()
                        } else {
                            // With no server history, the "no record" text is still hidden when
                            // local practice data exists, which keeps it consistent with the
                            // practice badge.
                            if (!hasPracticeRecord()){
                                tv_record_no.visibility = View.VISIBLE
                            }else{
                                tv_record_no.visibility = View.GONE
                            }
                            recyclerView.visibility = View.GONE
                        }
                    }
                }
            })
        }
    }

    /**
     * The checks run in order: an adapter exists, Bluetooth is on, GPS is on, then location
     * permissions. The first check that fails shows its message and stops; only when all pass does
     * the connect dialog open.
     */
    fun checkBluetoothAndConnect() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            ToastHelper.showText(getString(R.string.not_support_bluetooth))
            return
        }

        if (!adapter.isEnabled) {
            showBluetoothCloseDialog()
            return
        }

        // Only the GPS provider is checked, so a location service with GPS off fails here.
        if (!isGpsEnabled) {
            showLocationCloseDialog()
            return
        }

        // The connect dialog opens only when every requested location permission is granted; a
        // partial grant does nothing.
        PermissionHelper.with(this)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .request(object : OnPermissionCallback {
                override fun onGranted(perms: MutableList<String>, isAllGranted: Boolean) {
                    if (isAllGranted) {
                        // 播 pen_select.mp3 音频文件
                        PlayAudioManager.getInstance().playAsset("pen_select.mp3",this@OneWordPracticeCalligraphyActivity)
                        // Maps the dialog's result strings to the toolbar icon or a failure
                        // dialog; any other string is ignored.
                        penConnectDialog = SmartPenConnectDialog { result: String ->
                            when (result) {
                                "pen_battery_level" -> {
                                    showPenBatteryDialog()
                                }
                                "connect_bound" -> {
                                    showPenBoundDialog()
                                }
                                "connect_success" -> {
                                    iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
                                }
                                "connect_not_exist" -> {
                                    showPenNotExistDialog()
                                }
                                "connect_fail" -> {
                                    showPenOperateFailDialog()
                                }
                            }
                        }
                        penConnectDialog?.showDialog(supportFragmentManager)
                    }
                }

                // A permanent denial offers a dialog whose confirm button opens the permission
                // settings page; otherwise only a toast is shown.
                override fun onDenied(perms: MutableList<String>, isNeverAsk: Boolean) {
                    if (PermissionHelper.isPermanentDenied(this@OneWordPracticeCalligraphyActivity, perms)) {
                        val builder = CommDialog.Builder()
                        builder.setMessage(getString(R.string.need_position_authority_real))
                        builder.setLeftButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                        builder.setRightButton(getString(R.string.confirm)) { dialog, _ ->
                            dialog.dismiss()
                            PermissionHelper.startPermissionActivity(this@OneWordPracticeCalligraphyActivity, perms)
                        }
                        builder.build().showDialog(supportFragmentManager)
                    } else {
                        ToastHelper.showResource(R.string.need_position_authority_real)
                    }
                }
            })
    }

    /**
     * The dialog is created once and reused on later calls.
     */
    fun showPenConnectedDialog() {
        if (penConnectedDialog == null) {
            penConnectedDialog = SmartPenConnectedDialog()
        }
        penConnectedDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Like the other failure dialogs, it plays its sound on every call but builds the CommDialog
     * only once.
     */
    fun showBluetoothCloseDialog() {
        // 播 pen_connect_failed_bluetooth.mp3 音频文件
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_bluetooth.mp3",this)
        if (bluetoothCloseDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_bluetooth_close_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            bluetoothCloseDialog = builder.build()
        }
        bluetoothCloseDialog?.showDialog(supportFragmentManager)
    }

    fun showLocationCloseDialog() {
        // 播 pen_connect_failed_location.mp3 音频文件
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_location.mp3",this)
        if (locationCloseDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_location_close_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_location)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            locationCloseDialog = builder.build()
        }
        locationCloseDialog?.showDialog(supportFragmentManager)
    }

    fun showPenBoundDialog() {
        // 播 pen_connect_failed_bind.mp3 音频文件
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_bind.mp3",this)
        if (boundDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_bound_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            boundDialog = builder.build()
        }
        boundDialog?.showDialog(supportFragmentManager)
    }

    /**
     * This can be reached both from the battery event and from the connect dialog's
     * "pen_battery_level" result.
     */
    fun showPenBatteryDialog() {
        // 播 pen_batter_level.mp3 音频文件
        PlayAudioManager.getInstance().playAsset("pen_batter_level.mp3",this)
        if (batteryLevelDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_batter_level_title))
            builder.setMessage(getString(R.string.smart_pen_batter_level_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            batteryLevelDialog = builder.build()
        }
        // isAdded is checked so the two triggers cannot show the same fragment twice; the sound
        // still plays on every call.
        if (batteryLevelDialog?.isAdded == false) {
            batteryLevelDialog?.showDialog(supportFragmentManager)
        }
    }

    fun showPenOperateFailDialog() {
        // 播 pen_connect_failed_operate.mp3 音频文件
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_operate.mp3",this)
        if (operateFailDialog == null) {
            // 提示 gif 的尺寸与边距
            val params = LinearLayout.LayoutParams(AutoSizeUtils.dp2px(this, 164f), AutoSizeUtils.dp2px(this, 57f))
            params.setMargins(0, AutoSizeUtils.dp2px(this, 12f), 0, AutoSizeUtils.dp2px(this, 16f))

            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_fail_tip))
            builder.setCloseButtonVisible(true)
            // The tip image size and margins built above are applied to the image together with
            // the image-loader flag.
            builder.setUseImageLoader(true)
                .setTipImageParams(params)

            builder.setTipImageRes(R.mipmap.gif_smart_pen_connect_fail)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            operateFailDialog = builder.build()
        }
        operateFailDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Unlike the other failure dialogs, this one plays no sound.
     */
    fun showPenNotExistDialog() {
        if (notExistDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_not_exist_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            notExistDialog = builder.build()
        }
        notExistDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Read fresh from LocationManager on every access, so it reflects the current setting.
     */
    val isGpsEnabled: Boolean
        get() = (getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)



    private var clearConfirmDialog: InputConfirmDialog? = null
    /**
     * The dialog and its callbacks are built on the first call and reused afterwards. Confirm
     * clears the local practice data and then runs onClear, while cancel runs onClear without
     * clearing.
     */
    fun showClearOrContinueDialog(onClear: () -> Unit) {
        if (clearConfirmDialog == null) {
            val builder = InputConfirmDialog.Builder()
            builder.setDismissOnConfirm(true)
            builder.setInputVisible(false)
            builder.setTexts(
                getString(R.string.dialog_common_title),
                getText(R.string.word_data_clear_or_continue_study_tips),
                "",
                ""
            )
            builder.setConfirmText(getText(R.string.word_data_clear))
            builder.setCancelText(getText(R.string.continue_studying))
            builder.setCancelTextColor(R.color.colorB4AFAB)
            builder.setInputCallback(object : InputConfirmDialog.InputCallback{
                override fun onInput(input: String) {
                    clearPracticeData()
                    onClear()
                }
            },object:InputConfirmDialog.CancelCallback{
                override fun onCancel() {
                    onClear()
                }

            })
            clearConfirmDialog = builder.build()
        }
        clearConfirmDialog?.showDialog(supportFragmentManager)
    }


    /**
     * Saves the character's fields, builds the homework detail, then opens OneWordPracticeActivity
     * with the name and ids.
     */
    private fun startPractice(data: CharBean) {
        // The preference key includes the user id and char id, so each user and character keeps
        // its own entry, with an empty string as the default.
        var currentWordInfo by Preference("preference_name_word_info-${UserSession.userId}-${data.charId}", "")
        // The values are joined with commas in a fixed order, for example "12,A,a,R,3,S", so
        // whatever reads them back must split them in the same order.
        currentWordInfo= "${data.courseId},${data.charName},${data.spell},${data.radical},${data.strokeNum},${data.charStructure}"
        val homeworkDetail = AppHelper.createHomeworkDetail(
            1, data.courseId, data.charId, data.charName, data.spell, data.radical, data.strokeNum, data.charStructure
        )
        OneWordPracticeActivity.start(this, data.charName, data.charId, data.courseId, 0, homeworkDetail)
    }

    /**
     * Both extras are read without a default, so missing ones become null. With a null charId,
     * nothing is loaded and the views keep their current state.
     */
    fun handleIntent(intent: Intent?) {
        courseId = intent?.getStringExtra("course_id")
        charId = intent?.getStringExtra("char_id")
        // Clearing currentChar makes the practice buttons do nothing until the detail for the new
        // ids has loaded.
        currentChar=null
        if (charId!=null) {
            if (hasPracticeRecord()) {
                tv_record_no.visibility=View.GONE
                img_during_practice.visibility=View.VISIBLE
            } else {
                img_during_practice.visibility=View.GONE
            }
            loadCharDetail()
        }
    }

    /**
     * launch writes the same "course_id" and "char_id" keys that handleIntent reads; a null id is
     * stored as is.
     */
    companion object Launcher {
        fun launch(context: Context, courseId: String?, charId: String?) {
            val intent = Intent(context, OneWordPracticeCalligraphyActivity::class.java)
            intent.putExtra("course_id", courseId)
            intent.putExtra("char_id", charId)
            context.startActivity(intent)
        }
    }
}
