/*
 * Shows one calligraphy character's practice video, its previous and next characters and up to
 * four past homework records, and runs the smart-pen connection flow from the toolbar icon. Ids
 * from the launching intent go through handleIntent to loadCourseDetail, whose successful result
 * fills the views, stores selectedChar, previousChar and nextChar, and then calls loadHomeWorks to
 * refill homeWorkList, which the grid adapter reads directly. RxBus events drive the pen icon,
 * battery toasts and dialogs, and reloads. The activity registers with RxBus in initViews and
 * unregisters in onDestroy. Clicks are routed through onClick.
 */
package com.fennevex.valreto.ui.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.location.LocationManager
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.LoadingDialog
import app.util.DateUtils
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import app.util.AppHelper
import app.video.cache.VideoCacheProxy
import app.bluetooth.scan.PenManager
import app.pen.note.core.store.AppSession
import app.ink.model.BatteryLevelWrapper
import app.pen.scanner.model.ConnectionState
import com.hjq.permissions.OnPermissionCallback
import app.permission.PermissionHelper
import app.video.cache.VideoCacheServer
import com.yc.video.player.OnVideoStateListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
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
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.ui.dialog.SmartPenConnectedDialog
import com.fennevex.valreto.ui.dialog.StudyTipDialog
import com.fennevex.valreto.videoplayer.VideoPlayerController
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.views.CommDialog
import com.fennevex.valreto.views.GridDividerItemDecoration
import com.yc.kernel.inter.AbstractVideoPlayer
import com.yc.video.player.VideoPlayer
import com.yc.video.ui.view.BasisVideoController
import java.io.File
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils

class CalligraphyActivity : BaseActivity(), ViewClickListener {

    /**
     * Created on first access, so only the lazy property creates the ViewModel that both detail
     * and homework requests go through.
     */
    private val courseViewModel: CourseViewModel by lazy { ViewModelProvider(this)[CourseViewModel::class.java] }

    /**
     * Filled from the intent by handleIntent and read again by loadCourseDetail, hasLocalRecord
     * and the word-meaning button, which all use the not-null operator on charId.
     */
    private var courseId: String? = null
    private var charId: String? = null
    /**
     * True only when the last loaded detail had isTry equal to 1. The next-character click then
     * opens only neighbours whose free value is 1.
     */
    private var isTry = false

    /**
     * handleIntent clears these three at the start of every intent. Until a load succeeds, clicks
     * that need them do nothing.
     */
    private var selectedChar: CharBean? = null
    private var nextChar: CharBean? = null
    private var previousChar: CharBean? = null

    /**
     * Built in setupHomeWorkAdapter, which initViews calls before handleIntent. Any load that
     * reaches loadHomeWorks needs this already assigned.
     */
    private lateinit var homeWorkAdapter: CommonAdapter<HomeWorkBean>
    /**
     * Every video URL passes through this server's getProxyUrl before the player receives it.
     */
    private var proxy: VideoCacheServer? = null
    private lateinit var mController: BasisVideoController
    private var mSmartPenSelectDialog: SmartPenConnectDialog? = null
    private var mSmartPenNotFindDialog: CommDialog? = null
    private var mSmartPenConnectFailDialog: CommDialog? = null
    private var mSmartPenConnectedDialog: SmartPenConnectedDialog? = null
    private var mLocationClosedDialog: CommDialog? = null
    private var mBluetoothClosedDialog: CommDialog? = null
    private var mSmartPenBatterLevelDialog: CommDialog? = null
    // Set on connect so the next battery event shows the battery toast once
    private var mSmartPenBatterLevelShowFlag: Boolean = false
    private var mSmartPenFailOperateDialog: CommDialog? = null
    private var mNextClassDialog: StudyTipDialog? = null

    /**
     * This exact list is handed to the adapter. Code clears and refills it in place instead of
     * replacing it, so the adapter keeps seeing the same list.
     */
    private val homeWorkList = mutableListOf<HomeWorkBean>()
    /**
     * Starts true and is cleared after the first successful detail load. The update_course_status
     * event is therefore posted once per activity instance, even after later reloads or new
     * intents.
     */
    private var mUpdateFlag = true

    /**
     * Saves the playback position in onPause and hands it back in onResume. The player instance is
     * handed to it in its constructor.
     */
    private var mProgressManager: VideoCacheProxy? = null

    override fun getLayoutId(): Int = R.layout.activity_calligraphy

    override fun initViews() {
        RxBus.get().register(this)
        // RxBus registration comes before anything else, so pen and refresh events reach the
        // handlers below from the start.
        ToolbarHelper.applyTitleRes(this, R.string.calligraphy, R.color.colorPrimary)

        findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).visibility = View.VISIBLE
        // The not-connected icon is set as a default and then replaced when PenManager already
        // reports a connection.
        findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
        if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED) {
            findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
        } else {
            findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
        }

        mController = VideoPlayerController(this)
        findViewById<VideoPlayer<*>>(R.id.video_player).setController(mController)
        // The player is cast to the concrete generic type that VideoCacheProxy's constructor
        // needs.
        @Suppress("UNCHECKED_CAST")
        mProgressManager = VideoCacheProxy(this, findViewById<VideoPlayer<*>?>(R.id.video_player) as VideoPlayer<AbstractVideoPlayer>)
        findViewById<VideoPlayer<*>>(R.id.video_player).setProgressManager(mProgressManager)

        proxy = VideoCacheServer.Builder(this).apply {
            // The multiply becomes Long once 1024.toLong() is reached: 100 * 1024 = 102400, and
            // times 1024L gives 104,857,600 bytes.
            maxCacheSize(100 * 1024 * 1024.toLong())
        }.build()

        findViewById<VideoPlayer<*>>(R.id.video_player).setOnStateChangeListener(object : OnVideoStateListener {
            override fun onPlayerStateChanged(playerState: Int) {
            }

            override fun onPlayStateChanged(playState: Int) {
                // The orientation reset and the stopFullScreen call happen only when play state 5 and
                // player state 1002 occur together. Every other state change leaves the screen
                // orientation alone.
                if (playState == 5) {
                    if (findViewById<VideoPlayer<*>>(R.id.video_player).currentPlayerState == 1002) {
                        findViewById<VideoPlayer<*>>(R.id.video_player).stopFullScreen()
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
        })

        // Each clickable view is wrapped in DebouncedClickListener with this activity as the
        // target, so all clicks land in onClick.
        findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setOnClickListener(DebouncedClickListener(
            findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img), this))
        findViewById<MaterialButton>(R.id.btn_word_mean).setOnClickListener(DebouncedClickListener(findViewById<MaterialButton>(R.id.btn_word_mean), this))
        findViewById<MaterialCardView>(R.id.cv_previous_class).setOnClickListener(DebouncedClickListener(findViewById<MaterialCardView>(R.id.cv_previous_class), this))
        findViewById<MaterialCardView>(R.id.cv_next_class).setOnClickListener(DebouncedClickListener(findViewById<MaterialCardView>(R.id.cv_next_class), this))
        findViewById<AppCompatImageView>(R.id.img_during_practice).setOnClickListener(DebouncedClickListener(findViewById<AppCompatImageView>(R.id.img_during_practice), this))
        findViewById<MaterialButton>(R.id.btn_submit_homework).setOnClickListener(DebouncedClickListener(findViewById<MaterialButton>(R.id.btn_submit_homework), this))
        // Four columns, matching the adapter's cap of four items, so the history fits in one row.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 4)

        setupHomeWorkAdapter()
        setupVideoLayout()
        // handleIntent runs last because its load path uses the adapter and the video layout set
        // up just above.
        handleIntent(intent)
    }

    override fun setupListeners() {
    }

    /**
     * Sizes the player to the screen width minus 40 dp with a 16:9 height. For example, a 1080 px
     * screen where 40 dp is 120 px gives a width of 960 and a height of 960 * 9 / 16 = 540.
     */
    private fun setupVideoLayout() {
        val screenWidthPx = AutoSizeConfig.getInstance().screenWidth
        val videoWidth = (screenWidthPx - AppHelper.dipToPx(40f)).toInt()
        val videoHeight = videoWidth * 9 / 16
        val params = LinearLayout.LayoutParams(videoWidth, videoHeight)
        params.topMargin = AppHelper.dipToPx(10f).toInt()
        params.gravity = Gravity.CENTER
        findViewById<VideoPlayer<*>>(R.id.video_player).setLayoutParams(params)
    }

    private fun setupHomeWorkAdapter() {
        homeWorkAdapter = object : CommonAdapter<HomeWorkBean>(
            this,
            R.layout.item_history_homework,
            homeWorkList
        ) {
            // The count is capped at four, so a list of 7 shows only its first 4. Click positions
            // therefore always index inside homeWorkList.
            override fun getItemCount(): Int {
                val count = super.getItemCount()
                return if (count <= 4) count else 4
            }

            override fun convert(holder: ViewHolder, item: HomeWorkBean, position: Int) {
                // hwTime becomes a Long before the multiply by 1000, so a value such as
                // 1,700,000,000 scales to 1,700,000,000,000 without leaving Int range.
                holder.setText(R.id.tv_date, DateUtils.formatMonthDay(item.hwTime.toLong() * 1000))
                holder.setText(R.id.tv_average_score, item.averageScore)
            }
        }

        homeWorkAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: ViewHolder, position: Int) {
                // The position indexes the shared list directly, so the clicked card opens the
                // HomeWorkBean shown at that position.
                WorkDetailsActivity.start(this@CalligraphyActivity, homeWorkList[position])
            }

            override fun onItemLongClick(view: View, holder: ViewHolder, position: Int): Boolean {
                return false
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = homeWorkAdapter
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            GridDividerItemDecoration(
                AutoSizeUtils.dp2px(this, 20f),
                Color.WHITE
            )
        )
    }

    /**
     * True only when a file named charId + ".txt" exists with a non-zero length. It must sit in
     * the app's external files directory, inside the folder named by AppSession.joinWithDash of
     * the user id and charId. A missing folder or an empty file gives false. It needs charId to be
     * set.
     */
    private fun hasLocalRecord(): Boolean {
        val localDir = getExternalFilesDir(null)
        val rootDir = File(localDir!!.absolutePath, AppSession.joinWithDash(UserSession.userId, charId!!))
        if (!rootDir.exists()) {
            return false
        } else {
            val localFile = File(rootDir, charId + ".txt")
            return localFile.exists() && localFile.length() > 0
        }
    }

    /**
     * Only the GPS provider is checked, so a device with network location but GPS off counts as
     * disabled.
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Called for the first intent and again from onNewIntent. The old neighbours are cleared so
     * clicks cannot use the previous character's data while the new load runs. A missing char_id
     * leaves the screen as it was and loads nothing.
     */
    private fun handleIntent(intent: Intent?) {
        courseId = intent?.getStringExtra("course_id")
        charId = intent?.getStringExtra("char_id")
        selectedChar = null
        previousChar = null
        nextChar = null
        if (charId != null) {
            if (hasLocalRecord()) {
                findViewById<AppCompatTextView>(R.id.tv_record_no).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.img_during_practice).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatImageView>(R.id.img_during_practice).visibility = View.GONE
            }
            loadCourseDetail()
        }
    }

    /**
     * Each call observes a fresh LiveData from the ViewModel. Loading shows the dialog and an
     * error only dismisses it. Success rebuilds the player and all character views from the
     * result.
     */
    @SuppressLint("SetTextI18n")
    private fun loadCourseDetail() {
        // courseId and charId must both be non-null here, or the not-null operators throw.
        courseViewModel.fetchCharDetail(courseId!!, charId!!).observe(this, Observer { resource ->
            if (resource.isLoading) {
                LoadingDialog.show(this)
            } else if (resource.isSuccess) {
                LoadingDialog.dismiss()
                resource.data?.let { charDetailBean ->
                    findViewById<VideoPlayer<*>>(R.id.video_player).release()
                    isTry = charDetailBean.isTry == 1
                    // The player gets the proxy's local URL, so the video streams through the 100
                    // MB cache built in initViews.
                    val proxyUrl = proxy?.getProxyUrl(charDetailBean.currentChar.practiceVideoUrl)
                    findViewById<VideoPlayer<*>>(R.id.video_player).url = proxyUrl

                    selectedChar = charDetailBean.currentChar
                    ImageLoader.loadImage(this, charDetailBean.currentChar.practiceImageUrl, mController.getThumb())
                    findViewById<AppCompatTextView>(R.id.tv_char).text = "[" + charDetailBean.currentChar.charName + "]" + getString(R.string.calligraphy_chinese)
                    findViewById<AppCompatTextView>(R.id.tv_start_time).text = getString(R.string.course_start_time) + DateUtils.formatDate(charDetailBean.currentChar.studyTime.toLong() * 1000, "yyyy-MM-dd")
                    findViewById<AppCompatTextView>(R.id.tv_person_num).text = String.format(getString(R.string.course_learning_num), charDetailBean.currentChar.practiceNum)

                    // Expects charList to hold the previous entry at index 0 and the next at index
                    // 1. A list with fewer than two entries makes this indexing throw.
                    previousChar = charDetailBean.charList[0]
                    nextChar = charDetailBean.charList[1]
                    // A neighbour whose courseId is null counts as absent, and its card is hidden.
                    if (previousChar?.courseId == null) {
                        findViewById<MaterialCardView>(R.id.cv_previous_class).visibility = View.GONE
                    } else {
                        findViewById<MaterialCardView>(R.id.cv_previous_class).visibility = View.VISIBLE
                        ImageLoader.loadImage(this, previousChar!!.practiceImageUrl, findViewById<AppCompatImageView>(R.id.iv_previous_char))
                    }

                    if (nextChar?.courseId == null) {
                        findViewById<MaterialCardView>(R.id.cv_next_class).visibility = View.GONE
                    } else {
                        findViewById<MaterialCardView>(R.id.cv_next_class).visibility = View.VISIBLE
                        ImageLoader.loadImage(this, nextChar!!.practiceImageUrl, findViewById<AppCompatImageView>(R.id.iv_next_char))
                    }

                    // Runs after selectedChar is assigned, because loadHomeWorks reads scheduleId
                    // from it and does nothing while it is null.
                    loadHomeWorks()

                    if (mUpdateFlag) {
                        RxBus.get().post("update_course_status", this)
                        mUpdateFlag = false
                    }
                }
            } else if (resource.isError) {
                // On error the views keep whatever the last successful load put there.
                LoadingDialog.dismiss()
            }
        })
    }

    /**
     * Loads the homework history for selectedChar's scheduleId with the argument "0". Only success
     * with data changes anything. The list is cleared and refilled before the visibility check.
     */
    private fun loadHomeWorks() {
        selectedChar?.let { char ->
            courseViewModel.fetchHomeworkList(char.scheduleId, "0").observe(this, Observer { homeworkResource ->
                if (homeworkResource.isSuccess) {
                    homeworkResource.data?.let { listBean ->
                        homeWorkList.clear()
                        homeWorkList.addAll(listBean.homeworkList)
                        // With no server records, the empty-record text stays hidden when a local
                        // record file exists, because the in-progress practice image stands in for
                        // it.
                        if (homeWorkList.size > 0) {
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_record_no).visibility = View.GONE
                            homeWorkAdapter.notifyDataSetChanged()
                        } else {
                            if (!hasLocalRecord()) {
                                findViewById<AppCompatTextView>(R.id.tv_record_no).visibility = View.VISIBLE
                            } else {
                                findViewById<AppCompatTextView>(R.id.tv_record_no).visibility = View.GONE
                            }
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        }
                    }
                }
            })
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. A missing adapter gives a toast,
     * Bluetooth off gives its dialog and GPS off gives the location dialog. Only then are the
     * location permissions requested.
     */
    private fun connectPen() {
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            ToastHelper.showText(getString(R.string.not_support_bluetooth))
            return
        }
        if (!bluetoothAdapter.isEnabled) {
            showBluetoothClosedDialog()
            return
        }
        if (!isLocationEnabled()) {
            showLocationClosedDialog()
            return
        }
        // Both fine and coarse location are requested together, and PenPermissionCallback receives
        // the result.
        val permissionRequester = PermissionHelper.with(this)
        permissionRequester.permission(
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
        )
        permissionRequester.request(PenPermissionCallback(this))
    }

    private fun showBluetoothClosedDialog() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_bluetooth.mp3", this)
        // Each fail dialog is built on first use and reused after. Its sound plays on every call,
        // even when the dialog is already built.
        if (mBluetoothClosedDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_bluetooth_close_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm), BluetoothClosedDismissListener)
            mBluetoothClosedDialog = builder.build()
        }
        mBluetoothClosedDialog?.showDialog(supportFragmentManager)
    }

    private fun showLocationClosedDialog() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_location.mp3", this)
        if (mLocationClosedDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_location_close_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_location)
            builder.setRightButton(getString(R.string.confirm), LocationClosedDismissListener)
            mLocationClosedDialog = builder.build()
        }
        mLocationClosedDialog?.showDialog(supportFragmentManager)
    }

    private fun showPenConnectedDialog() {
        if (mSmartPenConnectedDialog == null) {
            mSmartPenConnectedDialog = SmartPenConnectedDialog()
        }
        mSmartPenConnectedDialog?.showDialog(supportFragmentManager)
    }

    private fun showConnectNotExistDialog() {
        if (mSmartPenNotFindDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_not_exist_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm), ConnectNotExistDismissListener)
            mSmartPenNotFindDialog = builder.build()
        }
        mSmartPenNotFindDialog?.showDialog(supportFragmentManager)
    }

    private fun showBindFailedDialog() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_bind.mp3", this)
        if (mSmartPenConnectFailDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_bound_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm), BindFailedDismissListener)
            mSmartPenConnectFailDialog = builder.build()
        }
        mSmartPenConnectFailDialog?.showDialog(supportFragmentManager)
    }

    /**
     * The tip image here is a 164 x 57 dp GIF drawn through the image loader, with 12 dp above and
     * 16 dp below it.
     */
    private fun showConnectFailDialog() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_operate.mp3", this)
        if (mSmartPenFailOperateDialog == null) {
            val imageWidth = AutoSizeUtils.dp2px(this, 164f)
            val imageHeight = AutoSizeUtils.dp2px(this, 57f)
            val imageParams = LinearLayout.LayoutParams(imageWidth, imageHeight)
            imageParams.setMargins(
                0,
                AutoSizeUtils.dp2px(this, 12f),
                0,
                AutoSizeUtils.dp2px(this, 16f)
            )
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_fail_tip))
            builder.setCloseButtonVisible(true)
            builder.setUseImageLoader(true)
            builder.setTipImageParams(imageParams)
            builder.setTipImageRes(R.mipmap.gif_smart_pen_connect_fail)
            builder.setRightButton(getString(R.string.confirm), ConnectFailOperateDismissListener)
            mSmartPenFailOperateDialog = builder.build()
        }
        mSmartPenFailOperateDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Unlike the other dialogs, this one is built fresh on every call, with the given ids baked
     * into its confirm listener.
     */
    private fun showNextClassDialog(courseId: String?, charId: String?) {
        PlayAudioManager.getInstance().playAsset("word_learn_next_word.mp3", this)
        val builder = StudyTipDialog.Builder()
        builder.setTitleAndTip(getText(R.string.pay_attention), getText(R.string.next_class_dialog_tip))
        builder.setCancelText(getText(R.string.go_to_homework))
        builder.setConfirmText(getText(R.string.next_class_1))
        builder.setConfirmTextColor(R.color.color4D3D2E50)
        builder.setListeners(object : StudyTipDialog.ConfirmListener {
            override fun onConfirm() {
                // The list is cleared before the next character opens, so the grid cannot show the
                // current character's records for it.
                homeWorkList.clear()
                launcher.start(
                    this@CalligraphyActivity,
                    courseId,
                    charId
                )
            }
        }, object : StudyTipDialog.CancelListener {
            // Cancel opens the copybook for the current character instead of moving on, and does
            // nothing if no character is loaded.
            override fun onCancel() {
                selectedChar?.let { char ->
                    CopyBookActivity.start(
                        this@CalligraphyActivity,
                        char.charName,
                        char.charId,
                        0
                    )
                }
            }
        })
        mNextClassDialog = builder.build()
        mNextClassDialog?.show(supportFragmentManager)
    }

    /**
     * The isAdded check keeps repeated low-battery events from adding the same dialog fragment
     * while it is still shown.
     */
    private fun showBatteryLevelDialog() {
        PlayAudioManager.getInstance().playAsset("pen_batter_level.mp3", this)
        if (mSmartPenBatterLevelDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_batter_level_title))
            builder.setMessage(getString(R.string.smart_pen_batter_level_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm), BatteryLevelDismissListener)
            mSmartPenBatterLevelDialog = builder.build()
        }
        if (mSmartPenBatterLevelDialog?.isAdded == false) {
            mSmartPenBatterLevelDialog?.showDialog(supportFragmentManager)
        }
    }

    // RxBus event handlers
    @Subscribe(tags = [Tag("refresh_course")], thread = EventThread.MAIN_THREAD)
    fun refreshCourse(event: Any?) {
        // Refreshes the practice image from the local file, then reloads the whole detail. That
        // reload also refreshes the homework list through loadHomeWorks.
        val imageDuringPractice = findViewById<AppCompatImageView>(R.id.img_during_practice)
        if (hasLocalRecord()) {
            imageDuringPractice.visibility = View.VISIBLE
        } else {
            imageDuringPractice.visibility = View.GONE
        }
        loadCourseDetail()
    }

    @Subscribe(tags = [Tag("refresh_ui_of_history_homework")], thread = EventThread.MAIN_THREAD)
    fun refreshUiOfHistoryHomework(event: Any?) {
        // Only the practice image and the empty-record text are toggled here. No network load is
        // made.
        if (hasLocalRecord()) {
            findViewById<AppCompatImageView>(R.id.img_during_practice).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_record_no).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.img_during_practice).visibility = View.GONE
        }
    }

    @Subscribe(tags = [Tag("connect_state")], thread = EventThread.MAIN_THREAD)
    fun penConnectStatusChanged(state: ConnectionState) {
        // CONNECTED shows the battery toast at once when the level is known. Otherwise it polls
        // the pen, and onBatteryAchieved shows the toast when the level arrives.
        when (state) {
            ConnectionState.CONNECTED -> {
                mSmartPenBatterLevelShowFlag = true
                findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
                // A connected pen's level is scaled by 10 for display, so a level of 7 reads
                // "70%". A level of 32767 shows the charging string instead of a percentage.
                PenManager.getInstance().connectedPen?.let { pen ->
                    if (pen.batteryLevel == 0) {
                        // Battery level not known yet, ask the pen for its status
                        PenManager.getInstance().pollPenStatus()
                    } else if (pen.batteryLevel == 32767) {
                        ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                    } else {
                        ToastHelper.showText(String.format(getString(R.string.smart_pen_connect_ok_batter_left), "${pen.batteryLevel * 10}%"))
                    }
                }
            }
            ConnectionState.DISCONNECTED -> {
                findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
                // A disconnect closes the connected-pen dialog if it is open.
                AppHelper.dismissFragment(mSmartPenConnectedDialog)
                val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
                // With no Bluetooth adapter the plain disconnect sound and toast play.
                if (bluetoothAdapter == null) {
                    PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3", this)
                    ToastHelper.showResource(R.string.smart_pen_disconnect)
                    return
                }
                // When Bluetooth itself is off, the Bluetooth-closed dialog is shown in place of
                // the disconnect toast.
                if (!bluetoothAdapter.isEnabled) {
                    showBluetoothClosedDialog()
                    return
                }
                PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3", this)
                ToastHelper.showResource(R.string.smart_pen_disconnect)
            }
            else -> {
                findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
            }
        }
    }

    @Subscribe(tags = [Tag("battery_achieved")], thread = EventThread.MAIN_THREAD)
    fun onBatteryAchieved(batteryLevelWrapper: BatteryLevelWrapper) {
        // The flag is cleared before the toast, so only the first battery event after a connect
        // shows it. The toast reads the connected pen's level, not the wrapper's.
        if (mSmartPenBatterLevelShowFlag) {
            mSmartPenBatterLevelShowFlag = false
            PenManager.getInstance().connectedPen?.let { pen ->
                if (pen.batteryLevel == 32767) {
                    ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                } else {
                    ToastHelper.showText(String.format(getString(R.string.smart_pen_connect_ok_batter_left), "${pen.batteryLevel * 10}%"))
                }
            }
        }
        // The low-battery dialog depends only on the wrapper's level and the flag does not affect
        // it: 2 shows it, 3 does not.
        if (batteryLevelWrapper.batteryLevel < 3) {
            showBatteryLevelDialog()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_toolbar_right_img -> {
                // When connected, tapping the pen icon shows the connected dialog. Otherwise it
                // starts the connectPen check chain.
                if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED) {
                    showPenConnectedDialog()
                } else {
                    connectPen()
                }
            }
            // Both views open the copybook for the loaded character with 0 as the last argument.
            // They do nothing before a load succeeds.
            R.id.img_during_practice, R.id.btn_submit_homework -> {
                selectedChar?.let { char ->
                    CopyBookActivity.start(
                        this,
                        char.charName,
                        char.charId,
                        0
                    )
                }
            }
            // The activity finishes even when courseId is null and LiteracyActivity was not
            // opened.
            R.id.btn_word_mean -> {
                courseId?.let { id ->
                    LiteracyActivity.launch(this, id, charId!!)
                }
                finish()
            }
            R.id.cv_previous_class -> {
                previousChar?.let { char ->
                    homeWorkList.clear()
                    // Starts this activity again with the neighbour's ids, clearing the list first
                    // as the next-class path does.
                    launcher.start(this, char.courseId, char.charId)
                }
            }
            // A current character with status 2 lets the user move straight on, subject to the
            // trial rule. Any other status shows the next-class dialog instead.
            R.id.cv_next_class -> {
                selectedChar?.let { char ->
                    if (char.status == 2) {
                        // The && binds tighter than ||. A non-trial course always proceeds, while
                        // a trial with next.free of 0 plays the locked sound and shows a toast.
                        nextChar?.let { next ->
                            if (!isTry || isTry && next.free == 1) {
                                homeWorkList.clear()
                                launcher.start(this, next.courseId, next.charId)
                            } else {
                                PlayAudioManager.getInstance().playAsset("word_unlocked.mp3", this)
                                ToastHelper.showResource(R.string.char_not_unlocked_tip)
                            }
                        }
                    } else {
                        // This path reads nextChar with the not-null operator, so it needs a
                        // loaded next neighbour.
                        showNextClassDialog(nextChar!!.courseId, nextChar!!.charId)
                    }
                }
            }
        }
    }

    /**
     * Holds the activity so the permission result can open dialogs on it and set its
     * mSmartPenSelectDialog field.
     */
    private class PenPermissionCallback(private val activity: CalligraphyActivity) : OnPermissionCallback {
        override fun onGranted(permissions: List<String>, allGranted: Boolean) {
            // If only some of the permissions are granted, nothing is shown.
            if (allGranted) {
                PlayAudioManager.getInstance().playAsset("pen_select.mp3", activity)
                // A new selection dialog is created on every grant. Its result strings go to the
                // matching fail dialogs, or, on success, switch the toolbar icon to connected.
                activity.mSmartPenSelectDialog = SmartPenConnectDialog { ret ->
                    when (ret) {
                        "connect_success" -> {
                            activity.findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
                        }
                        "connect_fail" -> activity.showConnectFailDialog()
                        "connect_not_exist" -> activity.showConnectNotExistDialog()
                        "connect_bound" -> activity.showBindFailedDialog()
                        "pen_battery_level" -> activity.showBatteryLevelDialog()
                    }
                }
                activity.mSmartPenSelectDialog?.showDialog(activity.supportFragmentManager)
            }
        }

        override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
            // After a permanent denial, a dialog offers to open the permission settings. Otherwise
            // only a toast repeats that location access is needed.
            if (PermissionHelper.isPermanentDenied(activity, permissions)) {
                val builder = CommDialog.Builder()
                builder.setMessage(activity.getString(R.string.need_position_authority_real))
                builder.setLeftButton(activity.getString(R.string.cancel), PermissionCancelDismissListener)
                builder.setRightButton(activity.getString(R.string.confirm)) { dialog, _ ->
                    dialog.dismiss()
                    PermissionHelper.startPermissionActivity(activity, permissions)
                }
                builder.build().showDialog(activity.supportFragmentManager)
            } else {
                ToastHelper.showResource(R.string.need_position_authority_real)
            }
        }

        /**
         * This and the dismiss objects below only dismiss, and they hold no activity reference.
         */
        private object PermissionCancelDismissListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }
    }

    private object BluetoothClosedDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object LocationClosedDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object ConnectNotExistDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object BindFailedDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object ConnectFailOperateDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object BatteryLevelDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is reset with release so video work stops with the activity.
        findViewById<VideoPlayer<*>?>(R.id.video_player)?.release()
        // Unregistering here stops the event handlers from touching this activity's views after it
        // is destroyed.
        RxBus.get().unregister(this)
    }

    override fun onBackPressed() {
        // When the player handles back and returns true, the activity stays open.
        if (findViewById<VideoPlayer<*>?>(R.id.video_player)?.onBackPressed() == true) return
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // The position is saved under the player's URL before pausing, and onResume reads it back
        // under the same URL.
        findViewById<VideoPlayer<*>?>(R.id.video_player)?.let { player: VideoPlayer<*> ->
            mProgressManager?.saveProgress(player.url, player.currentPosition)
            player.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        // When a value is saved for the current URL, the player seeks to it before resuming. With
        // nothing saved, it simply resumes.
        findViewById<VideoPlayer<*>?>(R.id.video_player)?.let { player: VideoPlayer<*> ->
            mProgressManager?.getSavedProgress(player.url)?.let { cachedBytes: Long ->
                player.seekTo(cachedBytes.toLong())
            }
            player.resume()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent reloads the screen for its ids, using the same path as the first launch.
        handleIntent(intent)
    }

    companion object launcher {
        /**
         * Puts both ids under the keys that handleIntent reads back. A null charId makes the new
         * screen skip loading.
         */
        fun start(context: Context, courseId: String?, charId: String?) {
            val intent = Intent(context, CalligraphyActivity::class.java)
            intent.putExtra("course_id", courseId)
            intent.putExtra("char_id", charId)
            context.startActivity(intent)
        }
    }
}
