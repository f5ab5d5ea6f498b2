/*
 * Applies the app locale and AutoSize density, attaches a retry click to a status view, and sends
 * smart-pen dots to practice screens. While the activity is resumed, dotUnitListener is registered
 * as the PenManager dot filter, and onDestroy removes it. The listener sorts each dot by book,
 * page and rect id. It either opens a screen directly or first fetches homework detail through
 * CourseViewModel. While penBusy is set, dots that arrive in the meantime go to PenManager's queue
 * instead.
 */
package com.fennevex.valreto.base

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.util.AppHelper
import app.util.PlayAudioManager
import app.util.ToastHelper
import com.classic.common.MultipleStatusView
import com.weldadex.lib.pen.model.DotUnit
import com.fennevex.valreto.R
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.ui.activity.CopyBookActivity
import com.fennevex.valreto.ui.activity.CopyBookYoungCohesionActivity
import com.fennevex.valreto.ui.activity.CourseDetailActivity
import com.fennevex.valreto.ui.activity.CourseStudyActivity
import com.fennevex.valreto.ui.activity.GongLiXiaoActivity
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity
import com.fennevex.valreto.ui.activity.SmallWordFunActivity
import com.fennevex.valreto.viewmodels.CourseViewModel
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig

abstract class BaseActivity : AppCompatActivity() {

    var statusView: MultipleStatusView? = null
    /**
     * Set when a swipe or retry starts a reload, so its loading state shows the refresh spinner
     * instead of the status view; the screen clears it on that loading state.
     */
    var isPenHandled: Boolean = false
    /**
     * Set by a pen-down that starts routing; while it is true, every incoming dot is queued
     * instead of routed. Paths that open nothing clear the queue and reset it. Paths that open a
     * screen may leave it set until onResume resets it.
     */
    private var penBusy: Boolean = false

    abstract fun getLayoutId(): Int

    override fun attachBaseContext(newBase: Context?) {
        // newBase must be non-null; AppHelper.attachLocale supplies the context whose
        // configuration is kept below.
        val ctx = AppHelper.attachLocale(newBase!!)
        val conf = ctx.resources.configuration
        // The wrapper copies conf into any override configuration before applying it, so a later
        // override carries the locale context's settings instead of replacing them.
        super.attachBaseContext(object : ContextThemeWrapper(ctx, android.R.style.Theme) {
            override fun applyOverrideConfiguration(configOverride: Configuration?) {
                configOverride?.setTo(conf)
                super.applyOverrideConfiguration(configOverride)
            }
        })
    }

    override fun getResources(): Resources {
        val resource = super.getResources()
        val configuration = resource.configuration
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so a
        // call from another thread returns before the density adjustment runs.
        runOnUiThread {
            // Landscape adapts to a 480 dp design height and portrait to a 480 dp design width,
            // since the third argument selects width; device size is used only in portrait.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                AutoSizeConfig.getInstance().setUseDeviceSize(false)
                AutoSizeCompat.autoConvertDensity(super.getResources(), 480f, false)
            } else {
                AutoSizeConfig.getInstance().setUseDeviceSize(true)
                AutoSizeCompat.autoConvertDensity(super.getResources(), 480f, true)
            }
        }
        return super.getResources()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding activities set their own content, so getLayoutId() is not inflated for them.
        if (this !is BaseBindingActivity<*>) {
            setContentView(getLayoutId())
        }
        // initViews runs after the content view exists and must assign statusView; the retry click
        // is attached only if statusView is non-null at this point.
        initViews()
        statusView?.setOnClickListener {
            val status = statusView?.viewStatus
            when (status) {
                // Only view statuses 3 and 2 call onRetry; clicks in any other status do nothing.
                3, 2 -> onRetry()
            }
        }
        setupListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with setDotFilter in onResume.
        PenManager.getInstance().removeDotFilter(dotUnitListener)
    }

    abstract fun initViews()
    abstract fun setupListeners()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The item still goes to super afterwards, and super's result is returned.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * No-op by default; subclasses override it to reload.
     */
    open fun onRetry() {

    }

    /**
     * Created on first use, which happens only in the fetch paths of the pen routing.
     */
    private val courseViewModel by lazy { ViewModelProvider(this).get(CourseViewModel::class.java) }

    /**
     * Branches are tried in order: busy, then book ids 1010 to 1013, then any other book with a
     * nonzero rectId, then everything else, which clears the queue and releases penBusy. In the
     * matched branches only PEN_DOWN starts routing; other dot types there are dropped without
     * being queued. The lambda returns false in every branch.
     */
    private val dotUnitListener = { unit: DotUnit ->
        var result = false
        if (penBusy) {
            PenManager.getInstance().enqueueDot(unit)
            result = false
        } else if (unit.bookId == 1010) {
            if (unit.type == Dot.ActionType.PEN_DOWN) {
                penBusy = true
                // Example: book 1010 on page 9 or 21 releases penBusy without queueing or opening
                // anything, while page 5 queues the dot and opens the cohesion screen.
                if (unit.pageId != 9 && unit.pageId != 21) {
                    PenManager.getInstance().enqueueDot(unit)
                    openYoungCohesion(unit.type, unit.rectId, unit.bookId, unit.pageId)
                } else {
                    penBusy = false
                }
            }
        } else if (unit.bookId == 1011) {
            if (unit.type == Dot.ActionType.PEN_DOWN) {
                penBusy = true
                PenManager.getInstance().enqueueDot(unit)
                openOneWordPractice(unit.type, unit.bookId, unit.pageId)
            }
        } else if (unit.bookId == 1012) {
            if (unit.type == Dot.ActionType.PEN_DOWN) {
                penBusy = true
                PenManager.getInstance().enqueueDot(unit)
                openSmallWordFun(unit.type, unit.pageId)
            }

        } else if (unit.bookId == 1013) {
            if (unit.type == Dot.ActionType.PEN_DOWN) {
                penBusy = true
                PenManager.getInstance().enqueueDot(unit)
                openGongLiXiao(unit.type, unit.pageId)
            }
        } else if (unit.rectId != 0) {
            if (unit.type == Dot.ActionType.PEN_DOWN) {
                penBusy = true
                PenManager.getInstance().enqueueDot(unit)
                val rectId = unit.rectId
                // Book 1005 page 100 skips the fetch and uses a default detail with savePic set.
                // Because this check sits inside the rectId test, rectId 0 on that page falls
                // through to the final else.
                if (unit.bookId == 1005 && unit.pageId == 100) {
                    val bean = AppHelper.createDefaultHomeworkDetail()
                    openCopyBook(unit.type, rectId, bean, savePic = true)
                } else {
                    // The observer is bound to this activity's lifecycle; while the result is
                    // loading, penBusy stays set, so further dots keep queueing.
                    courseViewModel.fetchHomeworkDetailByIds(unit.bookId, unit.pageId, unit.patternId).observe(this, Observer {
                        if (it.isLoading()) {

                        } else if (it.isSuccess()) {
                            val bean = it.data
                            if (bean != null) {
                                // An empty charId leaves nothing to practise, so the queued dots
                                // are dropped and the pen is released.
                                if (bean.charId.isEmpty()) {
                                    PenManager.getInstance().clearDotQueue()
                                    penBusy = false
                                } else {
                                    when (bean.status) {
                                        0 -> openCopyBook(unit.type, rectId, bean)
                                        1 -> {
                                            PlayAudioManager.getInstance().playAsset("start_study.mp3", this)
                                            ToastHelper.showResource(R.string.click_start_study)
                                            PenManager.getInstance().clearDotQueue()
                                            CourseDetailActivity.start(this, bean.courseId, 1)
                                            penBusy = false
                                        }
                                        2 -> {
                                            PenManager.getInstance().clearDotQueue()
                                            CourseStudyActivity.start(this, bean.courseId, 1)
                                            penBusy = false
                                        }
                                        else -> {
                                            PenManager.getInstance().clearDotQueue()
                                            penBusy = false
                                        }
                                    }
                                }
                            } else {
                                PenManager.getInstance().clearDotQueue()
                                penBusy = false
                            }
                        } else if (it.isError()) {
                            PenManager.getInstance().clearDotQueue()
                            penBusy = false
                        }
                    })
                }
            }
        } else {
            PenManager.getInstance().clearDotQueue()
            penBusy = false
        }
        result
    }

    override fun onResume() {
        super.onResume()
        // Reset before the filter is registered, so a flag left set by an earlier launch does not
        // keep queueing dots once this screen is back in front.
        penBusy = false
        PenManager.getInstance().setDotFilter(dotUnitListener)
    }

    private fun openYoungCohesion(t: Dot.ActionType, rectId: Int, bookId: Int, pageId: Int) {
        // Pages up to 8 open directly with 10000 + pageId as both ids; for example, page 3 gives
        // "10003". rectId 25 selects type 2, and any other rect selects type 1.
        if (pageId <= 8) {
            val code = 10000 + pageId
            CopyBookYoungCohesionActivity.openActivity(this, "YoungCohesion",
                    code.toString(), code.toString(), 0,
                    if (rectId == 25) 2 else 1,
                    AppHelper.createVideoDetail(pageId), false)
            if (t == Dot.ActionType.PEN_UP) penBusy = false
        } else {
            courseViewModel.fetchHomeworkDetailByIds(bookId, pageId, 0).observe(this, Observer {
                if (it.isLoading()) {

                } else if (it.isSuccess()) {
                    val bean = it.data
                    if (bean != null) {
                        when (bean.status) {
                            0 -> {
                                // In the fetched path, rectId 25 or above selects type 2 and
                                // clears the queued dots first; below 25 the dots are kept and
                                // type 1 is used.
                                val type = if (rectId >= 25) {
                                    PenManager.getInstance().clearDotQueue()
                                    2
                                } else 1
                                // The first entry of charInfoList supplies the character id, and
                                // the text id comes from the bean itself.
                                val textId = bean.charInfoList!![0].charId
                                CopyBookYoungCohesionActivity.openActivity(this, "YoungCohesion",
                                        textId, bean.textId, 0,
                                        type,
                                        bean, false)
                            }
                            1 -> {
                                PlayAudioManager.getInstance().playAsset("start_study.mp3", this)
                                ToastHelper.showResource(R.string.click_start_study)
                                PenManager.getInstance().clearDotQueue()
                                CourseDetailActivity.start(this, bean.courseId, 1)
                            }
                            2 -> {
                                PenManager.getInstance().clearDotQueue()
                                CourseStudyActivity.start(this, bean.courseId, 1)
                            }
                        }

                        // Released after any status, including values other than 0, 1 and 2, which
                        // open nothing.
                        penBusy = false
                    } else {
                        PenManager.getInstance().clearDotQueue()
                        penBusy = false
                    }
                } else if (it.isError()) {
                    PenManager.getInstance().clearDotQueue()
                    penBusy = false
                }
            })
        }
    }

    /**
     * The detail is built locally from pageId, so no fetch or wait is involved; the two methods
     * below work the same way.
     */
    private fun openOneWordPractice(t: Dot.ActionType, bookId: Int, pageId: Int) {
        val bean = AppHelper.createHomeworkDetail(pageId, "", "", "OneWordPractice")
        OneWordPracticeActivity.start(this, "OneWordPractice", "", "", 1, bean)
        if (t == Dot.ActionType.PEN_UP) penBusy = false
    }

    private fun openSmallWordFun(t: Dot.ActionType, pageId: Int) {
        val bean = AppHelper.createHomeworkDetailEx(1012, pageId, "", "", "SmallWordFun")
        SmallWordFunActivity.start(this, "SmallWordFun", "", "", 1, bean)
        if (t == Dot.ActionType.PEN_UP) penBusy = false
    }


    private fun openGongLiXiao(t: Dot.ActionType, pageId: Int) {
        val bean = AppHelper.createHomeworkDetailEx(1013, pageId, "", "", "GongLiXiao")
        GongLiXiaoActivity.start(this, "GongLiXiao", "", "", 1, bean)
        if (t == Dot.ActionType.PEN_UP) penBusy = false
    }

    /**
     * rectId 22 opens mode 2 with the queue cleared. rectId 23 opens mode 2 only when
     * isTheLastWord is 1; otherwise it drops the dots and releases the pen. Any other rect opens
     * mode 1 and leaves queued dots in place.
     */
    private fun openCopyBook(t: Dot.ActionType, rectId: Int, bean: HomeworkDetailBean, savePic: Boolean = false) {
        when (rectId) {
            22 -> {
                PenManager.getInstance().clearDotQueue()
                CopyBookActivity.start(this, bean.charName, bean.charId, 0, 2, bean, savePic)
            }
            23 -> {
                if (bean.isTheLastWord == 1) {
                    PenManager.getInstance().clearDotQueue()
                    CopyBookActivity.start(this, bean.charName, bean.charId, 0, 2, bean, savePic)
                } else {
                    PenManager.getInstance().clearDotQueue()
                    penBusy = false
                }
            }
            else -> {
                CopyBookActivity.start(this, bean.charName, bean.charId, 0, 1, bean, savePic)
            }
        }
        if (t == Dot.ActionType.PEN_UP) penBusy = false
    }

}
