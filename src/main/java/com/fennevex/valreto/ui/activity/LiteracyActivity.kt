/*
 * Shows one character lesson: it reads a course id and char id from the launching intent, asks
 * CourseViewModel for the character detail, and fills the video player, title, start date, learner
 * count and previous/next cards from the result. handleIntent is the single entry for a new
 * intent, called from initViews and from onNewIntent, and it clears the char fields before each
 * load; a refresh_course bus event reloads the stored ids. The player follows the activity
 * lifecycle, and the proxy server rewrites each video URL before it is set. Clicks on three views
 * pass through DebouncedClickListener into onClick, which opens calligraphy, relaunches this
 * screen for a neighbouring char, or shows a dialog leading to copybook practice.
 */
package com.fennevex.valreto.ui.activity

import app.video.cache.VideoCacheServer
import com.yc.video.player.OnVideoStateListener
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import app.load.state.RequestState
import app.ui.dialog.LoadingDialog
import app.util.AppHelper
import app.util.DateUtils
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.ViewClickListener
import app.video.cache.VideoCacheProxy
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.CharBean
import com.fennevex.valreto.model.CharDetailBean
import com.fennevex.valreto.videoplayer.VideoPlayerController
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.views.InputConfirmDialog
import com.yc.kernel.inter.AbstractVideoPlayer
import com.yc.video.player.VideoPlayer
import com.yc.video.ui.view.BasisVideoController
import kotlinx.android.synthetic.main.activity_literacy.*
import me.jessyan.autosize.AutoSizeConfig

/**
 * 识字界面
 */
class LiteracyActivity : BaseActivity(), ViewClickListener {
    private var layoutId = R.layout.activity_literacy

    /**
     * Both ids are replaced from intent extras in handleIntent and may be null.
     */
    private var courseId: String? = null
    private var charId: String? = null
    /**
     * Set from bean.isTry == 1 on every successful load; when true, onClick opens the next char
     * only if that char has free == 1.
     */
    var locked = false

    //当前汉字
    var currentChar: CharBean? = null

    //下一个汉字
    var nextChar: CharBean? = null

    //上一个汉字
    var previousChar: CharBean? = null

    // 定义视频播放控制器，用于管理视频播放的各种状态和操作
    private var videoController: BasisVideoController? = null

    // 视频代理管理器，负责处理视频代理相关操作
    var proxyManager: VideoCacheServer? = null

    private var confirmDialog: InputConfirmDialog? = null
    /**
     * Starts true and is never set back, so update_course_status is posted once per activity
     * instance, after the first successful load; later loads from refresh_course or onNewIntent do
     * not post it again.
     */
    private var courseStatusPending = true // 标记课程状态是否需要更新

    /**
     * Lazy, so the ViewModel is first obtained when loadCourse runs.
     */
    private val courseViewModel: CourseViewModel by lazy {
        ViewModelProvider(this).get(CourseViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun setupListeners() {

    }

    companion object {
        /**
         * Either id may be null; handleIntent reads these extras under the same keys.
         */
        fun launch(context: Context, courseId: String?, charId: String?) {
            val intent = Intent(context, LiteracyActivity::class.java)
            intent.putExtra("course_id", courseId)
            intent.putExtra("char_id", charId)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadCourse() {
        // Both ids must be non-null or the !! throws. handleIntent only checks charId, and a
        // refresh_course event calls this only when both stored ids are non-null.
        courseViewModel.fetchCharDetail(courseId!!, charId!!).observe(this
        ) { resource: RequestState<CharDetailBean> ->
            if (resource.isLoading) {
                LoadingDialog.show(this)
            } else if (resource.isSuccess) {
                // Both the success and error branches dismiss the dialog shown while loading.
                LoadingDialog.dismiss()
                val bean = resource.data
                if (bean != null) {
                    // Releases the previous char's video before the new URL is set, so an earlier
                    // clip does not keep playing.
                    video_player.release()
                    locked = bean.isTry == 1

                    // proxyManager is created in initViews before handleIntent runs, so it is
                    // non-null on the first load.
                    val videoUrl: String? = proxyManager?.getProxyUrl(bean.currentChar.understandVideoUrl)

                    video_player.setUrl(videoUrl)

                    currentChar = bean.currentChar

                    // videoController is assigned in initViews before any load, which the !!
                    // relies on.
                    ImageLoader.instance.loadImage(
                        this,
                        bean.currentChar.understandImageUrl,
                        videoController!!.thumb
                    )
                    // For a charName of X the text becomes "[X]" followed by the literacy_chinese
                    // string.
                    tv_char.text = String.format(
                        "%s%s",
                        "[" + bean.currentChar.charName + "]",
                        getString(R.string.literacy_chinese)
                    )

                    // studyTime is in seconds; converting to Long before multiplying by 1000 keeps
                    // large values from overflowing Int, e.g. 2,000,000 seconds becomes
                    // 2,000,000,000 ms.
                    tv_start_time.text = getString(R.string.course_start_time) +
                            DateUtils.formatDate(bean.currentChar.studyTime.toLong() * 1000, "yyyy-MM-dd")

                    tv_person_num.text =
                        String.format(getString(R.string.course_learning_num), bean.currentChar.practiceNum)
                    // charList must hold at least two entries, index 0 as the previous char and
                    // index 1 as the next; a shorter list throws.
                    previousChar = bean.charList[0]
                    nextChar = bean.charList[1]

                    // A neighbour with a null courseId hides its card, so onClick cannot be
                    // reached for it.
                    if (previousChar?.courseId == null) {
                        cv_previous_class.visibility = View.GONE
                    } else {
                        cv_previous_class.visibility = View.VISIBLE
                        ImageLoader.instance.loadImage(
                            this,
                            previousChar!!.understandImageUrl,
                            iv_previous_char
                        )
                    }
                    if (nextChar?.courseId == null) {
                        cv_next_class.visibility = View.GONE
                    } else {
                        cv_next_class.visibility = View.VISIBLE
                        ImageLoader.instance.loadImage(this, nextChar!!.understandImageUrl, iv_next_char)
                    }

                    if (courseStatusPending) {
                        RxBus.get().post("update_course_status", this)
                        courseStatusPending = false
                    }
                }
            } else if (resource.isError) {
                LoadingDialog.dismiss()
            }
        }
    }

    override fun initViews() {
        // Registers for refresh_course events handled by refreshCourse; onDestroy unregisters.
        RxBus.get().register(this)
        ToolbarHelper.applyTitleRes(this, R.string.literacy, R.color.colorPrimary)

        videoController = VideoPlayerController(this)
        video_player.setController(videoController)

        // The cast matches the player type that VideoCacheProxy takes.
        @Suppress("UNCHECKED_CAST")
        video_player.setProgressManager(VideoCacheProxy(this, video_player as VideoPlayer<AbstractVideoPlayer>))

        // Created before handleIntent at the end of this method, so loadCourse can rewrite the
        // first URL.
        proxyManager = VideoCacheServer(this)

        video_player.setOnStateChangeListener(object : OnVideoStateListener {
            override fun onPlayerStateChanged(i: Int) {
            }

            override fun onPlayStateChanged(i: Int) {
                // 全屏状态下播放结束时退出全屏
                if (i == 5 && video_player.currentPlayerState == 1002) {
                    video_player.stopFullScreen()
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // 恢复竖屏
                }
            }
        })

        btn_calligraphy.setOnClickListener(DebouncedClickListener(btn_calligraphy, this))
        cv_previous_class.setOnClickListener(DebouncedClickListener(cv_previous_class, this))
        cv_next_class.setOnClickListener(DebouncedClickListener(cv_next_class, this))

        // The layout is applied before handleIntent starts the first load.
        applyVideoLayout()
        handleIntent(intent)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_calligraphy -> {
                // With a null courseId nothing opens, yet the activity still finishes; charId must
                // be non-null when courseId is set.
                courseId?.let {
                    CalligraphyActivity.start(this, it, charId!!)
                }
                finish()
            }
            R.id.cv_previous_class -> {
                // Going back has no status or lock check, unlike going forward.
                previousChar?.let {
                    launch(this, it.courseId, it.charId)
                }
            }
            R.id.cv_next_class -> {
                currentChar?.let {
                    // Moving forward needs the current char's status to be 2; any other status
                    // shows the homework dialog instead.
                    if (it.status == 2) {
                        nextChar?.let {
                            // Allowed when not locked, or when locked and the next char has free
                            // == 1; otherwise an audio clip plays and a toast explains.
                            if (!locked || locked && it.free == 1) {
                                launch(this, it.courseId, it.charId)
                            } else {
                                PlayAudioManager.getInstance().playAsset("word_unlocked.mp3", this)
                                ToastHelper.showResource(R.string.char_not_unlocked_tip)
                            }
                        }
                    } else {
                        showNextClassDialog()
                    }

                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null checks here and in onResume and onPause cover a player view that is not
        // present.
        if (video_player != null)
            video_player.release()

        RxBus.get().unregister(this)
    }

    /**
     * 返回键先交由播放器处理，未处理时才执行默认返回
     */
    override fun onBackPressed() {
        if (video_player == null || !video_player.onBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * 应用视频播放器的布局参数
     * 该方法设置视频播放器的宽高比为16:9，并根据屏幕参数动态调整视频播放器的显示尺寸
     */
    private fun applyVideoLayout() {
        // Example: with a screen width of 1080 px and 40 dp equal to 120 px, the width is 960 and
        // the height 960 * 9 / 16 = 540; the integer division drops any remainder.
        val size = AutoSizeConfig.getInstance()
        val videoWidth: Int = (size.screenWidth - AppHelper.dipToPx(40f)).toInt()
        val videoHeight = videoWidth * 9 / 16
        val layoutParams = LinearLayout.LayoutParams(videoWidth, videoHeight)
        layoutParams.topMargin = AppHelper.dipToPx(10f).toInt()
        layoutParams.gravity = Gravity.CENTER
        video_player.layoutParams = layoutParams
    }

    /**
     * 显示下一课提示对话框，确认后跳转至作业界面
     */
    private fun showNextClassDialog() {
        // The dialog is built once and reused; its callback reads currentChar when confirmed, so
        // it opens the char loaded most recently.
        if (confirmDialog == null) {
            val builder = InputConfirmDialog.Builder()
            // The dialog closes on confirm, and its input field is hidden, so the callback's input
            // text is not used.
            builder.setDismissOnConfirm(true)
            builder.setInputVisible(false)
            builder.setTexts(getText(R.string.pay_attention), getText(R.string.next_class_dialog_tip), "", "")
            builder.setConfirmText(getText(R.string.go_to_homework))
            builder.setInputCallback(object : InputConfirmDialog.InputCallback {
                override fun onInput(input: String) {
                    currentChar?.let {
                        val currentCharBean = it
                        CopyBookActivity.start(
                            this@LiteracyActivity,
                            currentCharBean.charName, currentCharBean.charId, 0
                        )
                    }
                }

            }, null)
            confirmDialog = builder.build()
        }
        if (confirmDialog != null) {
            confirmDialog?.showDialog(supportFragmentManager)
        }
    }

    /**
     * Runs on the main thread and ignores obj, reloading with the ids already stored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("refresh_course")])
    fun refreshCourse(obj: Any?) {
        // Both ids are checked here, which meets the non-null requirement in loadCourse.
        if (courseId != null && charId != null) {
            loadCourse()
        }
    }

    override fun onResume() {
        super.onResume()
        if (video_player != null)
            video_player.resume()
    }

    override fun onPause() {
        super.onPause()
        if (video_player != null)
            video_player.pause()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // Called for each intent, before the new ids are read.
        videoController?.setPlayState(0)
        this.courseId = intent?.getStringExtra("course_id")
        this.charId = intent?.getStringExtra("char_id")
        // Clearing the chars makes previous and next clicks do nothing until the new load
        // succeeds, because onClick checks them for null.
        currentChar = null
        previousChar = null
        nextChar = null
        // Nothing loads when the intent has no char_id, leaving the screen with cleared chars.
        charId?.let {
            loadCourse()
        }
    }
}
