/*
 * Runs a screen where the user writes one standard character with a Bluetooth smart pen and
 * uploads it as a point file. The toolbar pen icon opens connection or status dialogs, and RxBus
 * events on the tags "connect_state" and "battery_achieved" keep the icon, battery toasts and
 * warning dialogs up to date. Pen dots pass through PenUnitHandler, which sends them to
 * stroke_view or the PenManager queue. When DotCacheHelper reports a finished stroke, the grid
 * cell under its first dot is looked up, the cached strokes are cropped to that cell and written
 * to "<title>.txt", and then an upload is offered. The order matters: initViews registers RxBus,
 * reads the title and sets the stroke callback; onResume installs the dot filter; onDestroy undoes
 * all three.
 */
package com.fennevex.valreto.ui.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.weldadex.lib.pen.model.DotUnit
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.oss.FileType
import com.fennevex.valreto.oss.OssFileManager
import com.fennevex.valreto.oss.UploadBean
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.ui.dialog.SmartPenConnectedDialog
import com.fennevex.valreto.views.CommDialog
import com.fennevex.valreto.views.InputConfirmDialog

import app.util.AppHelper
import app.util.DebouncedClickListener
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.util.UserSession
import app.util.ViewClickListener
import app.util.Logger
import app.ui.dialog.LoadingDialog
import app.bluetooth.scan.PenManager
import app.pen.note.core.store.AppSession
import app.cache.store.PenCacheManager
import app.cache.store.DotCacheHelper
import app.ink.model.BatteryLevelWrapper
import app.ink.model.CoordinateBean
import app.ink.model.PenDot
import app.ink.model.StrokeData
import app.ink.model.WordDetailsBean
import app.pen.scanner.model.ConnectionState
import app.pen.scanner.model.PenColor
import app.pen.time.DeviceUtil
import app.pen.time.WordCoordinateManager
import app.ble.gatt.Dot

import app.permission.PermissionHelper
import com.hjq.permissions.OnPermissionCallback

import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils

import kotlinx.android.synthetic.main.activity_copy_book.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.io.File

/**
 * 编写标准字页面
 */
class WriteStandardWordActivity : BaseActivity(),
    ViewClickListener {

    /**
     * Created fresh on each successful permission grant in checkBluetoothAndConnect; this field
     * only keeps the latest instance.
     */
    private var smartPenConnectDialog: SmartPenConnectDialog? = null
    /**
     * Built on first use by showConnectedDialog and then reused; dismissed when the pen
     * disconnects.
     */
    private var smartPenConnectedDialog: SmartPenConnectedDialog? = null

    /**
     * Each of these CommDialog fields is built the first time its show method runs and reused
     * after that, so its texts and buttons are fixed at first build.
     */
    private var boundDialog: CommDialog? = null
    private var bluetoothDialog: CommDialog? = null
    private var connectFailDialog: CommDialog? = null
    private var locationDialog: CommDialog? = null
    private var batteryDialog: CommDialog? = null
    private var notExistDialog: CommDialog? = null

    /**
     * Both confirm dialogs are built once with input hidden; only the confirm callback differs:
     * back discards and finishes, upload uploads first.
     */
    private var backConfirmDialog: InputConfirmDialog? = null
    private var uploadConfirmDialog: InputConfirmDialog? = null

    /**
     * 是否正在写
     */
    private var isWriting = false

    /**
     * 当前选中格子的编号
     */
    private var pageIndex: Int = 0
    /**
     * Set true on each CONNECTED event so that the next "battery_achieved" event shows exactly one
     * battery toast, then cleared.
     */
    private var batteryCheckPending = false

    /**
     * Applied to stroke_view in initViews; neither value is changed afterwards in this class.
     */
    private var strokeColor = PenColor.COLOR_0
    private var strokeWidth: Float = 1.8f
    /**
     * Comes from the "titleKey" extra; used in the toolbar text, as the point file name
     * "<title>.txt" and as the upload file name.
     */
    private var title = ""
    /**
     * Copied into UploadBean.charId on upload; nothing in this class assigns it after this
     * initializer.
     */
    private var charId = ""

    /**
     * cropStrokes deep-copies this list as the base before adding the cached pages; it is never
     * modified itself.
     */
    private var strokeList: MutableList<StrokeData> = ArrayList()
    /**
     * Rebuilt on every crop as a copy of strokeList plus the current cache pages; it is
     * deep-copied again before cropping, so its own dots keep their original types.
     */
    private var pointList: MutableList<StrokeData> = ArrayList()

    /**
     * Both toolbar buttons route to onClick through DebouncedClickListener, which is built around
     * the same view and this activity.
     */
    private fun bindBackButtons() {
        // 点击返回按钮
        iv_toolbar_back.setOnClickListener(DebouncedClickListener(iv_toolbar_back, this))

        // 蓝牙顶部连接按钮
        iv_toolbar_right_img.setOnClickListener(DebouncedClickListener(iv_toolbar_right_img, this))
    }

    /**
     * The audio prompt plays on every call, even when the cached dialog is only shown again.
     */
    private fun showBluetoothClosedDialog() {
        PlayAudioManager.getInstance().playAsset(
            "pen_connect_failed_bluetooth.mp3",
            this
        )
        if (bluetoothDialog == null) {
            val builder = CommDialog.Builder().apply {
                setTitle(getString(R.string.smart_pen_connect_fail_title))
                setMessage(getString(R.string.smart_pen_connect_bluetooth_close_tip))
                setCloseButtonVisible(true)
                setTipImageRes(R.drawable.ic_smart_connect_bound)
                setRightButton(
                    getString(R.string.confirm),
                    BluetoothDismissListener
                )
            }
            bluetoothDialog = builder.build()
        }

        bluetoothDialog?.showDialog(supportFragmentManager)
    }

    private fun showLocationClosedDialog() {
        PlayAudioManager.getInstance().playAsset(
            "pen_connect_failed_location.mp3",
            this
        )
        if (locationDialog == null) {
            val builder = CommDialog.Builder().apply {
                setTitle(getString(R.string.smart_pen_connect_fail_title))
                setMessage(getString(R.string.smart_pen_connect_location_close_tip))
                setCloseButtonVisible(true)
                setTipImageRes(R.drawable.ic_location)
                setRightButton(
                    getString(R.string.confirm),
                    LocationDismissListener
                )
            }
            locationDialog = builder.build()
        }

        locationDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Confirming clears the current pen cache and finishes without uploading; the cancel button
     * only closes the dialog, as no cancel action is given.
     */
    private fun showBackConfirmDialog() {
        if (backConfirmDialog == null) {
            val builder = InputConfirmDialog.Builder().apply {
                setDismissOnConfirm(true)
                setInputVisible(false)
                setTexts(
                    getText(R.string.dialog_common_title),
                    getText(R.string.standard_word_not_upload_tips),
                    "",
                    ""
                )
                setCancelText(getText(R.string.cancel))
                setConfirmText(getText(R.string.copy_book_back_confirm))
                // The confirm action is passed in as an InputCallback; with input hidden, the text
                // it receives is not used.
                setInputCallback(object : InputConfirmDialog.InputCallback {
                    override fun onInput(input: String) {
                        disableOfflineMode()
                        finish()
                    }
                }, null)
            }
            backConfirmDialog = builder.build()
        }

        backConfirmDialog?.showDialog(supportFragmentManager)
    }

    private fun showBatteryDialog() {
        if (batteryDialog == null) {
            val builder = CommDialog.Builder().apply {
                setTitle(getString(R.string.smart_pen_batter_level_title))
                setMessage(getString(R.string.smart_pen_batter_level_tip))
                setCloseButtonVisible(true)
                setTipImageRes(R.drawable.ic_smart_connect_bound)
                setRightButton(
                    getString(R.string.confirm),
                    BatteryDismissListener
                )
            }
            batteryDialog = builder.build()
        }

        batteryDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Shared stateless listener objects like this one only dismiss their dialog; they hold no
     * reference to the activity.
     */
    object BatteryDismissListener :  DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, p1: Int) {
            di.dismiss()
        }
    }

    /**
     * Runs on the main thread for every "battery_achieved" event. The toast comes from
     * PenManager's connectedPen, but the low-battery check uses the event payload. Example: a
     * level of 7 gives the toast "70%" and no dialog, while a level of 2 also opens the battery
     * dialog.
     */
    @Subscribe(tags = [Tag("battery_achieved")], thread = EventThread.MAIN_THREAD)
    fun onBatteryAchieved(penInfo: BatteryLevelWrapper) {

        // Only the first event after a CONNECTED change gets a toast; later battery events can
        // still open the dialog.
        if (batteryCheckPending) {
            batteryCheckPending = false
            PenManager.getInstance().connectedPen?.let { info ->
                if (info.batteryLevel == Short.MAX_VALUE.toInt()) {
                    ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                } else {
                    ToastHelper.showText(
                        String.format(
                            getString(R.string.smart_pen_connect_ok_batter_left),
                            "${info.batteryLevel * 10}%"
                        )
                    )
                }
            }
        }

        // Levels 0, 1 and 2 open the battery dialog; it is reused, so repeated events show the
        // same instance.
        if (penInfo.batteryLevel < 3) {
            showBatteryDialog()
        }

    }

    object BluetoothDismissListener :  DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, p1: Int) {
            di.dismiss()
        }

    }

    object LocationDismissListener :  DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, p1: Int) {
            di.dismiss()
        }
    }

    private fun showBoundDialog() {
        if (boundDialog == null) {
            val builder = CommDialog.Builder().apply {
                setTitle(getString(R.string.smart_pen_connect_fail_title))
                setMessage(getString(R.string.smart_pen_connect_bound_tip))
                setCloseButtonVisible(true)
                setTipImageRes(R.drawable.ic_smart_connect_bound)
                setRightButton(
                    getString(R.string.confirm),
                    BoundDismissListener
                )
            }
            boundDialog = builder.build()
        }

        boundDialog?.showDialog(supportFragmentManager)
    }

    object BoundDismissListener :  DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, p1: Int) {
            di.dismiss()
        }
    }

    /**
     * The tip image is given an explicit size of 164×57 dp, converted to pixels, with 12 dp above
     * and 16 dp below, and it is loaded through the dialog's image loader.
     */
    private fun showConnectFailDialog() {
        if (connectFailDialog == null) {
            val width = AutoSizeUtils.dp2px(this, 164F)
            val height = AutoSizeUtils.dp2px(this, 57F)
            val layoutParams = LinearLayout.LayoutParams(width, height)
            layoutParams.setMargins(
                0,
                AutoSizeUtils.dp2px(this, 12F),
                0,
                AutoSizeUtils.dp2px(this, 16F)
            )
            val builder = CommDialog.Builder().apply {
                setTitle(getString(R.string.smart_pen_connect_fail_title))
                setMessage(getString(R.string.smart_pen_connect_fail_tip))
                setCloseButtonVisible(true)
                setUseImageLoader(true)
                setTipImageParams(layoutParams)
                setTipImageRes(R.mipmap.gif_smart_pen_connect_fail)
                setRightButton(
                    getString(R.string.confirm),
                    FailDismissListener
                )
            }
            connectFailDialog = builder.build()
        }

        connectFailDialog?.showDialog(supportFragmentManager)
    }

    object FailDismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, p1: Int) {
            di.dismiss()
        }
    }

    /**
     * The checks stop at the first failure, in this order: no adapter gives a toast, Bluetooth off
     * shows the Bluetooth dialog, GPS off shows the location dialog, and only then are location
     * permissions requested. The connect dialog opens only when every requested permission is
     * granted.
     */
    private fun checkBluetoothAndConnect() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            ToastHelper.showText(getString(R.string.not_support_bluetooth))
        } else {
            if (!bluetoothAdapter.isEnabled) {
                showBluetoothClosedDialog()
                return
            }
            if (!isLocationEnabled()) {
                showLocationClosedDialog()
                return
            }

            val rxPermission = PermissionHelper.with(this)
            rxPermission.permission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            rxPermission.request(object : OnPermissionCallback {
                // When only some permissions are granted, nothing is shown.
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        PlayAudioManager.getInstance()
                            .playAsset("pen_select.mp3", this@WriteStandardWordActivity)
                        // The dialog reports outcomes as strings; each is mapped to the matching
                        // dialog here, and "connect_success" only switches the toolbar icon to
                        // connected. Unknown strings are ignored.
                        smartPenConnectDialog = SmartPenConnectDialog { eventType ->
                            when (eventType) {
                                "pen_battery_level" -> showBatteryDialog()
                                "connect_success" -> {
                                    iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
                                }
                                "connect_bound" -> showBoundDialog()
                                "connect_not_exist" -> showNotExistDialog()
                                "connect_fail" -> showConnectFailDialog()
                            }
                        }

                        smartPenConnectDialog?.showDialog(this@WriteStandardWordActivity.supportFragmentManager)
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // For permanently denied permissions, a dialog offers to open the permission
                    // settings; otherwise only a toast repeats the need for location permission.
                    if (PermissionHelper.isPermanentDenied(this@WriteStandardWordActivity, permissions)) {
                        val builder = CommDialog.Builder().apply {
                            setMessage(getString(R.string.need_position_authority_real))
                            setLeftButton(
                                getString(R.string.cancel),
                                PermissionCancelListener()
                            )
                            setRightButton(
                                getString(R.string.confirm),
                                PermissionRetryListener(permissions)
                            )
                        }
                        builder.build().showDialog(supportFragmentManager)
                    } else {
                        ToastHelper.showResource(R.string.need_position_authority_real)
                    }
                }

                inner class PermissionCancelListener() : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, p1: Int) {
                        di.dismiss()
                    }
                }

                // Keeps the denied permission list so the settings screen opens for exactly those
                // permissions.
                inner class PermissionRetryListener(val permissions: MutableList<String>) :
                    DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, p1: Int) {
                        di.dismiss()
                        PermissionHelper.startPermissionActivity(this@WriteStandardWordActivity, permissions)

                    }
                }
            })
        }
    }

    private fun showConnectedDialog() {
        if (smartPenConnectedDialog == null) {
            smartPenConnectedDialog = SmartPenConnectedDialog()
        }
        smartPenConnectedDialog?.showDialog(supportFragmentManager)
    }

    private fun showNotExistDialog() {
        if (notExistDialog == null) {
            val builder = CommDialog.Builder().apply {
                setTitle(getString(R.string.smart_pen_connect_fail_title))
                setMessage(getString(R.string.smart_pen_connect_not_exist_tip))
                setCloseButtonVisible(true)
                setTipImageRes(R.drawable.ic_smart_connect_bound)
                setRightButton(
                    getString(R.string.confirm),
                    NotExistDismissListener
                )
            }
            notExistDialog = builder.build()
        }

        notExistDialog?.showDialog(supportFragmentManager)
    }

    object NotExistDismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, p1: Int) {
            di.dismiss()
        }
    }

    /**
     * Confirming runs InputConfirmCallback, which uploads the file and finishes only after a
     * successful upload.
     */
    private fun showUploadConfirmDialog() {
        if (uploadConfirmDialog == null) {
            val builder = InputConfirmDialog.Builder().apply {
                setDismissOnConfirm(true)
                setInputVisible(false)
                setTexts(
                    getText(R.string.dialog_common_title),
                    getText(R.string.standard_word_upload_confirm_tips),
                    "",
                    ""
                )
                setCancelText(getText(R.string.cancel))
                setConfirmText(getText(R.string.confirm))
                setInputCallback(InputConfirmCallback(this@WriteStandardWordActivity), null)
            }
            uploadConfirmDialog = builder.build()
        }

        uploadConfirmDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Together with isWriting, this holds the routing decided at the last PEN_DOWN; later dots of
     * the same stroke reuse it. Before any PEN_DOWN it is true, so early dots go to the PenManager
     * queue.
     */
    private var penInputEnabled = true

    /**
     * Kept as one instance so that removeDotFilter in onDestroy gets the same object that onResume
     * passed to setDotFilter.
     */
    private val penUnitHandler: (DotUnit) -> Boolean = PenUnitHandler()

    /**
     * Called for each pen dot and returns true for every dot. A PEN_DOWN in rect 0, 22 or 23
     * leaves both flags false, so that stroke is neither queued nor drawn. Any other rect sets
     * isWriting, so that stroke is drawn. Example: a down in rect 5 followed by moves draws all of
     * them.
     */
    inner class PenUnitHandler : (DotUnit) -> Boolean {
        override fun invoke(unit: DotUnit): Boolean {

            if (unit.type == Dot.ActionType.PEN_DOWN) {
                isWriting = false
                penInputEnabled = true
                // 0、22、23 号区域不交给画布书写
                when (unit.rectId) {
                    0 -> {
                        penInputEnabled = false
                    }
                    22 -> {
                        penInputEnabled = false
                    }
                    23 -> {
                        penInputEnabled = false
                    }
                    else -> {
                        isWriting = true
                        penInputEnabled = false
                    }
                }
            }

            if (!isWriting && penInputEnabled) {
                PenManager.getInstance().enqueueDot(unit)
            }

            // Drawing is posted to stroke_view's thread. The drain callback first draws the queued
            // dot it receives, if any, and then the current unit.
            if (isWriting) {
                stroke_view.post {
                    PenManager.getInstance().drainDotQueue { oldDot ->
                        oldDot?.let { stroke_view.enqueueDot(it) }
                        stroke_view.enqueueDot(unit)
                    }
                }
            }
            return true
        }
    }

    /**
     * Back never closes the screen directly; it always goes through the confirmation that discards
     * the unsaved character.
     */
    override fun onBackPressed() {
        showBackConfirmDialog()
    }

    /**
     * Holds the activity only to run the upload. When the upload fails, the callback passed to
     * uploadStandardFile is not run, so the cache is kept and the screen stays open.
     */
    class InputConfirmCallback(private val activity: WriteStandardWordActivity) :
        InputConfirmDialog.InputCallback {
        override fun onInput(input: String) {
            activity.run {
                uploadStandardFile() {
                    disableOfflineMode()
                    finish()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_toolbar_back -> {
                onBackPressed()
            }
            // A connected pen only shows its status dialog; any other state starts the Bluetooth
            // and permission checks.
            R.id.iv_toolbar_right_img -> {
                if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED) {
                    showConnectedDialog()
                } else {
                    checkBluetoothAndConnect()
                }
            }
            else -> {}
        }
    }

    /**
     * The empty segment callback replaces this activity's callback in DotCacheHelper, so finished
     * strokes no longer reach this activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        PenManager.getInstance().removeDotFilter(penUnitHandler)
        DotCacheHelper.setSegmentEndCallback { }
        RxBus.get().unregister(this)
    }

    /**
     * The filter is installed on each resume, so dots reach PenUnitHandler only after the screen
     * has resumed.
     */
    override fun onResume() {
        super.onResume()
        PenManager.getInstance().setDotFilter(penUnitHandler)
    }

    /**
     * CONNECTED arms batteryCheckPending and shows the battery level. A level of 0 means no
     * reading yet, so pollPenStatus is called and the toast comes later from onBatteryAchieved.
     * Any other non-disconnected state only resets the icon.
     */
    @Subscribe(tags = [Tag("connect_state")], thread = EventThread.MAIN_THREAD)
    fun penConnectStatusChanged(connectionState: ConnectionState) {

        when (connectionState) {
            ConnectionState.CONNECTED -> {
                batteryCheckPending = true
                iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
                PenManager.getInstance().connectedPen?.let { info ->
                    if (info.batteryLevel == 0) {
                        PenManager.getInstance().pollPenStatus()
                    } else if (info.batteryLevel == Short.MAX_VALUE.toInt()) {
                        ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                    } else {
                        ToastHelper.showText(
                            String.format(
                                getString(R.string.smart_pen_connect_ok_batter_left),
                                "${info.batteryLevel * 10}%"
                            )
                        )
                    }
                }
            }
            ConnectionState.DISCONNECTED -> {
                iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
                AppHelper.dismissFragment(smartPenConnectedDialog)

                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                // Without an adapter, or with Bluetooth still on, the disconnect sound and toast
                // are used; when Bluetooth was turned off, the Bluetooth dialog is shown instead.
                if (bluetoothAdapter == null) {
                    PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3", this)
                    ToastHelper.showResource(R.string.smart_pen_disconnect)
                } else {
                    if (!bluetoothAdapter.isEnabled) {
                        showBluetoothClosedDialog()
                    } else {
                        PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3", this)
                        ToastHelper.showResource(R.string.smart_pen_disconnect)
                    }
                }
            }
            else -> {
                iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
            }
        }
    }

    /**
     * Clears the current pen cache so written strokes do not carry over; it does nothing when
     * there is no current cache.
     */
    private fun disableOfflineMode() {
        PenCacheManager.getManager().currentCache?.let { cache ->
            cache.clearCache()
        }
    }

    /**
     * The title must be read here before any file path is built; the !! throws when the "titleKey"
     * extra is missing, which start() always supplies.
     */
    override fun initViews() {
        RxBus.get().register(this)
        title = intent.getStringExtra("titleKey")!!
        tv_toolbar_title.text = "【${title}】"

        iv_toolbar_right_img.visibility = View.VISIBLE

        tv_page_index.visibility = View.GONE
        if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED) {
            iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
        } else {
            iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
        }
        layout_functions.visibility = View.GONE

        stroke_view.isWritingStandardWord = true
        stroke_view.isOfflineView = false
        stroke_view.setPenColor(strokeColor)
        stroke_view.setPenWidth(strokeWidth)

        // The stroke view keeps its layout size on devices where DeviceUtil.isMobileQB1 is true;
        // on all others it is resized by setupStrokeLayout.
        if (!DeviceUtil.isMobileQB1(this)) {
            setupStrokeLayout()
        }

        bindBackButtons()

        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            stroke_view.enqueueDot(DotUnit())
        }

        // Fires when DotCacheHelper ends a stroke. Only the stroke's first dot picks the cell. An
        // empty stroke, a dot outside every cell, or cell 22 or 23 is ignored; any other cell
        // becomes pageIndex and triggers crop, save and the upload prompt.
        DotCacheHelper.setSegmentEndCallback { penStroke ->
            Logger.logError("Morgan", "mDownTouchListener--penStroke: " + penStroke)
            if (penStroke.list.isNotEmpty()) {
                val sortedStrokes = penStroke.list
                val touchX = sortedStrokes[0].x
                val touchY = sortedStrokes[0].y
                val cell = WordCoordinateManager.getInstance().cellAt(touchX, touchY)
                if (cell != null) {
                    val rectId = cell.rectId
                    if (rectId != 22 && rectId != 23) {
                        pageIndex = cell.rectId
                        setSelectedIndexAndLoad(cell, true)
                    }
                }
            }
        }

        // The cache must be set up for the current user before stroke_view starts caching under
        // "standard", because cropStrokes later reads its pages.
        PenCacheManager.getManager().init(this, UserSession.userId)
        stroke_view.startCache("standard")
    }

    /**
     * After a 100 ms delay on the main thread, the pen style is applied from a WordDetailsBean
     * that carries only the title, with its other fields zero, null or empty.
     */
    override fun setupListeners() {
        GlobalScope.async(Dispatchers.Main) {
            delay(100)
            val info = WordDetailsBean(title, 0, null, null, null, "", "", "", "", 0)

            stroke_view.applyPenStyle(info)

        }
    }

    private fun setupStrokeLayout() {
        // The width is the screen height scaled by 517.2/359.4. Example: a height of 1000 px gives
        // 1439 px, centred with 8 dp side margins.
        val screenHeight = AutoSizeConfig.getInstance().screenHeight
        val layoutParams = FrameLayout.LayoutParams((screenHeight * 517.2 / 359.4).toInt(), screenHeight)
        layoutParams.leftMargin = AppHelper.dipToPx(8F).toInt()
        layoutParams.rightMargin = AppHelper.dipToPx(8F).toInt()
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        stroke_view.layoutParams = layoutParams
    }

    /**
     * Only the GPS provider is checked, so a device with only network location on counts as
     * disabled.
     */
    private fun isLocationEnabled(): Boolean { //此方法为判断定位服务是否开启
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_copy_book
    }

    /**
     * Reads "<title>.txt" from the same "standard" folder that saveStrokesToFile writes to. A
     * missing file shows a toast and returns without calling onUploaded. The loading dialog is
     * dismissed on every outcome except partial successes.
     */
    private fun uploadStandardFile(onUploaded: () -> Unit) {
        LoadingDialog.show(this)
        val filesDir = getExternalFilesDir(null)
        val file = File(
            filesDir!!.absolutePath,
            AppSession.joinWithDash(
                UserSession.userId,
                "standard"
            )
        )
        val pointsFile = File(file, "$title.txt")
        if (!pointsFile.exists()) {
            ToastHelper.showText("标准文件不存在，无法上传")
            LoadingDialog.dismiss()
            return
        }
        val ossFileManager = OssFileManager.instance

        ossFileManager.asyncSingleFile(UploadBean().apply {
            charId = this@WriteStandardWordActivity.charId
            userId = UserSession.userId
            fileType = FileType.STANDARD_POINTS_PATH
            fileName = title + ".txt"
            filePath = pointsFile.absolutePath
            time = System.currentTimeMillis()
        }, object : OssFileManager.OnUploadCallback {
            // Success callbacks that are not complete are ignored; onUploaded, the toast and the
            // dismiss run once completion is reported, on the UI thread.
            override fun onSuccess(result: String?, isComplete: Boolean) {
                if (isComplete) {
                    runOnUiThread {
                        onUploaded()
                        ToastHelper.showResource(R.string.upload_succeed)
                        LoadingDialog.dismiss()
                    }
                }
            }

            // A null message shows no toast, but loading is still dismissed and the screen stays
            // open.
            override fun onFailed(mgs: String?) {
                runOnUiThread {
                    mgs?.let { string -> ToastHelper.showText(string) }
                    LoadingDialog.dismiss()
                }
            }

            override fun onProgress(progress: Float, isComplete: Boolean) {
            }
        })
    }

    /**
     * Overwrites "<title>.txt" under the user's "standard" folder and creates the folder if
     * needed. Each stroke's toString() becomes one line, so an empty list leaves an empty file.
     * The given list is cleared after writing, and onSaved runs synchronously.
     */
    private fun saveStrokesToFile(
        charId: Int,
        strokes: MutableList<StrokeData>,
        onSaved: () -> Unit
    ) {
        // 获取私有存储目录路径
        val filesDir = getExternalFilesDir(null)
        val file =
            File(
                filesDir!!.absolutePath,
                AppSession.joinWithDash(
                    UserSession.userId,
                    "standard"
                )
            )
        if (!file.exists()) {
            file.mkdirs()
        }

        val pointsFile = File(file, "$title.txt")
        if (pointsFile.exists()) pointsFile.delete()
        pointsFile.createNewFile()

        val sb = StringBuilder()
        strokes.forEach {
            sb.run {
                append("$it\n")
            }
        }
        pointsFile.appendText(sb.toString())

        strokes.clear()

        onSaved()
    }

    /**
     * Strokes with more than two dots keep only the dots inside the rectangle, bounds included. If
     * more than two remain, they are relabelled as down, moves and up; otherwise the stroke is
     * emptied but kept. Example: a stroke of 5 dots with 3 inside gives down, move, up. Strokes of
     * two or fewer dots are kept as they are.
     */
    private fun cropStrokes(
        charId: Int,
        selectRect: CoordinateBean,
        onCropped: () -> Unit
    ) {
        pointList.clear()

        pointList = AppHelper.deepCopy(strokeList)
        pointList.addAll(PenCacheManager.getManager().getCurrentPages())

        // Cropping edits this second deep copy, so the dots in pointList keep their original types
        // and positions.
        val mutableStrokes = AppHelper.deepCopy(pointList)

        val startX = selectRect.startX
        val startY = selectRect.startY
        val endX = selectRect.endX
        val endY = selectRect.endY

        mutableStrokes.forEach { strokeData ->
            val newList = ArrayList<PenDot>()
            if (strokeData.list.size > 2) {
                strokeData.list.forEach { penDot ->
                    if (penDot.x >= startX && penDot.x <= endX && penDot.y >= startY && penDot.y <= endY) {
                        newList.add(penDot)
                    }
                }
                if (newList.size > 2) {
                    newList.forEachIndexed { index, penDot ->
                        penDot.type = when (index) {
                            0 -> {
                                Dot.ActionType.PEN_DOWN
                            }
                            newList.size - 1 -> {
                                Dot.ActionType.PEN_UP
                            }
                            else -> {
                                Dot.ActionType.PEN_MOVE
                            }
                        }
                    }
                } else {
                    newList.clear()
                }

                // Cropped strokes, including emptied ones, take the cell's bounds as their own.
                strokeData.list = newList
                strokeData.startX = startX
                strokeData.startY = startY
                strokeData.endX = endX
                strokeData.endY = endY
            }
        }

        saveStrokesToFile(charId, mutableStrokes) {
            onCropped()
        }

    }

    /**
     * 裁剪选中格子内的笔迹并写入文件，写入成功后弹出上传确认
     */
    private fun setSelectedIndexAndLoad(
        cell: CoordinateBean,
        needReload: Boolean,
        index: Int = -1,
        force: Boolean = true,
        onLoad: (() -> Unit)? = null
    ) {
        // The default index of -1 keeps the cell passed in; any other value looks up the cell by
        // its number instead.
        var cell = cell
        if (index != -1) {
            cell = WordCoordinateManager.getInstance().cellByNumber(index)
        }

        val externalFilesDir = getExternalFilesDir(null)
        val file = File(
            externalFilesDir!!.absolutePath,
            AppSession.joinWithDash(
                UserSession.userId,
                "standard"
            )
        )
        // This builds the same path saveStrokesToFile writes to, so the check below reads the file
        // that cropping has just written.
        val pointsFile = File(file, "$title.txt")

        cropStrokes(index, cell) {
            // Upload is offered only for a non-empty file; an empty crop writes a zero-length file
            // and gets the error toast instead.
            if (pointsFile.exists() && pointsFile.length() != 0L) {
                showUploadConfirmDialog()
            } else {
                ToastHelper.showText("写入文档异常，暂无法上传，可重新选择田字格书写上传")
            }
        }
    }

    companion object {

        /**
         * Passes the character as the "titleKey" extra, which initViews requires.
         */
        fun start(context: Context, write: String) {

            Intent(context, WriteStandardWordActivity::class.java).apply {
                putExtra("titleKey", write)
            }.also { context.startActivity(it) }
        }

    }
}
