/*
 * Shows a full-screen calligraphy score report for one handwritten character and animates the
 * reference strokes next to the user's strokes. initView does the main work. It fills the headline
 * and the four detail texts from the CopyBookEntity, applies a colour theme based on the score
 * band and starts the spoken feedback. It then launches a coroutine on drawScope that feeds dots
 * from standardFile and compareFile into two StrokeWordViews. initView and drawStroke share
 * drawScope, and onDestroyView cancels its children, so drawing stops with the view; the done
 * button releases audio before dismissing.
 */
package com.fennevex.valreto.ui.dialog

import android.content.res.ColorStateList
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.ble.gatt.Dot
import app.util.ImageLoader
import app.util.PlayAudioManager
import app.util.ViewClickListener
import app.pen.scanner.model.PaperSize2
import app.pen.scanner.model.PenColor
import com.google.android.material.button.MaterialButton
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeWordView
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment
import com.fennevex.valreto.room.bean.CopyBookEntity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 书法得分弹窗
 */
class ScoreResultDialog(
    charName: String = "",  // 文字名称
    private val recognitionResult: CopyBookEntity = CopyBookEntity(null, null, 0, 0f, 0f, 0f, 0f, 0, null, 0, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),  // 书法对象
    private val standardFile: File = File(""),  // 原书法文件
    private val compareFile: File = File(""),  // 对比书法文件
    private val mFrameSize: Int = 0,  // 坐标范围
    dismissCallback: (count: Int) -> Unit = {}  // 弹窗回调
) : RyBaseDialogFragment(dismissCallback), ViewClickListener, View.OnClickListener {

    // Default pen given to both stroke views before any file is drawn; drawStroke later replaces
    // the colour on each dot with the colour id stored in that dot's path.
    private var strokeColor: PenColor = PenColor.COLOR_0
    private var strokeWidth: Float = 1.0f
    // Main-dispatched scope owned by the dialog. The SupervisorJob stops one failing drawing job
    // from cancelling its siblings. onDestroyView cancels only the children, so the scope itself
    // stays usable.
    private val drawScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val layoutId = R.layout.dialog_new_score_report
    override fun getLayoutId(): Int = layoutId

    // Nothing is loaded here; every value shown comes from the constructor arguments and is
    // applied in initView.
    override fun loadData() {}

    /**
     * 根据得分播放评语音频
     */
    private fun playScoreSound() {
        // When the fragment has no context, the method returns without playing anything.
        context?.let {
            val audioList = ArrayList<String>()
            // A score above 90 plays one asset and skips every other check. Otherwise a nonzero
            // strokeCountDiff plays one of two single assets, chosen by its sign. A queue is built
            // only when the stroke count matches.
            if (recognitionResult.score > 90) {
                PlayAudioManager.getInstance().playAsset("pen_keep_height_score.mp3", context = it)
            } else {
                if (recognitionResult.strokeCountDiff > 0) {
                    PlayAudioManager.getInstance().playAsset("ai_commit_stroke_count_more.mp3", context = it)
                } else if (recognitionResult.strokeCountDiff < 0) {
                    PlayAudioManager.getInstance().playAsset("ai_commit_stroke_count_less.mp3", context = it)
                } else {
                    if (recognitionResult.strokeOrderScore == 0) {
                        // 笔顺错误
                        audioList.add("30.mp3")
                    } else {
                        // A nonzero order score always queues 1.mp3, and any value other than 100
                        // adds 44.mp3 after it. So 60 queues both clips, while 100 queues only
                        // 1.mp3.
                        audioList.add("1.mp3")
                        if (recognitionResult.strokeOrderScore != 100) {
                            audioList.add("44.mp3")
                        }
                    }
                    // strokeLengthScore is an Int compared with 93.5, so 93 or below adds the clip
                    // and 94 does not.
                    if (recognitionResult.strokeLengthScore < 93.5) {
                        // 笔画长短
                        audioList.add("15.mp3")
                    }
                    // A nonzero fontSizeType queues its matching clip first, and 40.mp3 is then
                    // appended whenever the type is nonzero.
                    if (recognitionResult.fontSizeType != 0) {
                        when (recognitionResult.fontSizeType) {
                            1 -> {
                                audioList.add("37.mp3")
                            }
                            2 -> {
                                audioList.add("36.mp3")
                            }
                            3 -> {
                                audioList.add("38.mp3")
                            }
                            4 -> {
                                audioList.add("39.mp3")
                            }
                        }
                        audioList.add("40.mp3")
                    }
                    // Each gravity type from 1 to 8 maps to exactly one clip; 0 adds nothing here.
                    when (recognitionResult.centerOfGravityType) {
                        1 -> {
                            audioList.add("2.mp3")
                        }
                        2 -> {
                            audioList.add("3.mp3")
                        }
                        3 -> {
                            audioList.add("4.mp3")
                        }
                        4 -> {
                            audioList.add("5.mp3")
                        }
                        5 -> {
                            audioList.add("6.mp3")
                        }
                        6 -> {
                            audioList.add("7.mp3")
                        }
                        7 -> {
                            audioList.add("8.mp3")
                        }
                        8 -> {
                            audioList.add("9.mp3")
                        }
                    }
                    // Same pattern as the size check: the clip for the ink type comes first and
                    // 14.mp3 follows whenever fountType is nonzero.
                    if (recognitionResult.fountType != 0) {
                        when (recognitionResult.fountType) {
                            1 -> {
                                audioList.add("10.mp3")
                            }
                            2 -> {
                                audioList.add("11.mp3")
                            }
                            3 -> {
                                audioList.add("24.mp3")
                            }
                        }
                        audioList.add("14.mp3")
                    }
                    // Structure feedback is considered only when no gravity clip and no ink clip
                    // were queued. The score is already below 93.5 on this path, so
                    // getSpacingStructureLevel can return only 1 or 2 here.
                    if (recognitionResult.spacingStructureScore < 93.5 && recognitionResult.centerOfGravityType == 0 && recognitionResult.fountType == 0) {
                        when (getSpacingStructureLevel()) {
                            1 -> {
                                // 结构略差
                                audioList.add("32.mp3")
                            }
                            2 -> {
                                // 结构差
                                audioList.add("25.mp3")
                            }
                        }
                    }
                    // The list is never empty at this point, because the stroke-order check above
                    // always adds one clip.
                    PlayAudioManager.getInstance().playQueue(audioList, context = it)
                }
            }
        }
    }

    override fun centerWindow() {
        // super runs first, then the window is stretched to fill the screen in both directions.
        super.centerWindow()
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    /**
     * 初始化view
     */
    override fun initView() {
        // Headline precedence: recognition failure (-100) wins over a stroke-count mismatch, which
        // wins over a zero order score. For example, strokeCountDiff 1 with strokeOrderScore 0
        // shows the count message. The numeric score appears only when all three checks pass.
        var scoreResultStr = when {
            recognitionResult.score == -100 -> {  // 识别失败
                getString(R.string.copy_book_word_error_tips)
            }
            recognitionResult.strokeCountDiff != 0 -> {  // 提示笔数有误
                getString(R.string.copy_book_score_stroke_count_error_tips)
            }
            recognitionResult.strokeOrderScore == 0 -> {  // 提示笔顺有误
                getString(R.string.copy_book_score_stroke_order_error_tips)
            }
            else -> {  // 正常识别
                getString(R.string.score_result_score_fraction, recognitionResult.score.toString())
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.score_result).text = scoreResultStr

        // On recognition failure all four details show the same not-recognised text, and neither
        // the theme nor the audio is applied.
        if (recognitionResult.score == -100) {
            requireView().findViewById<AppCompatTextView>(R.id.stroke_count_details).text =
                getString(R.string.error_word_no_recognize_tips)
            requireView().findViewById<AppCompatTextView>(R.id.stroke_order_details).text =
                getString(R.string.error_word_no_recognize_tips)
            requireView().findViewById<AppCompatTextView>(R.id.stroke_spacing_structure_details).text =
                getString(R.string.error_word_no_recognize_tips)
            requireView().findViewById<AppCompatTextView>(R.id.stroke_length_details).text =
                getString(R.string.error_word_no_recognize_tips)
        } else {
            applyScoreTheme()

            // 根据得分逐条播放音频
            playScoreSound()

            requireView().findViewById<AppCompatTextView>(R.id.stroke_count_details).text =
                recognitionResult.strokeCount
            // With a count mismatch, the order, structure and length details all show the
            // count-error text, and only the stroke-count detail gets a pass or fail colour.
            if (recognitionResult.strokeCountDiff != 0) {
                requireView().findViewById<AppCompatTextView>(R.id.stroke_order_details).text =
                    getString(R.string.copy_book_score_count_error_tips)
                requireView().findViewById<AppCompatTextView>(R.id.stroke_spacing_structure_details).text =
                    getString(R.string.copy_book_score_count_error_tips)
                requireView().findViewById<AppCompatTextView>(R.id.stroke_length_details).text =
                    getString(R.string.copy_book_score_count_error_tips)
                setScoreTextColor(
                    score = recognitionResult.strokeCountScore,
                    textView = requireView().findViewById<AppCompatTextView>(R.id.stroke_count_details)
                )
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.stroke_order_details).text =
                    recognitionResult.strokeOrder
                requireView().findViewById<AppCompatTextView>(R.id.stroke_spacing_structure_details).text =
                    recognitionResult.spacingStructure
                requireView().findViewById<AppCompatTextView>(R.id.stroke_length_details).text =
                    recognitionResult.strokeLength

                setScoreTextColor(score = recognitionResult.strokeOrderScore, requireView().findViewById(R.id.stroke_order_details))
                // Unlike the other criteria, the structure colour also turns to fail on a nonzero
                // gravity or ink type.
                setSpacingTextColor(
                    score = recognitionResult.spacingStructureScore,
                    structureError = recognitionResult.centerOfGravityType,
                    inkError = recognitionResult.fountType,
                    textView = requireView().findViewById(R.id.stroke_spacing_structure_details)
                )
                setScoreTextColor(score = recognitionResult.strokeLengthScore, requireView().findViewById(R.id.stroke_length_details))

            }
        }

        // The top icon is loaded for every outcome, including recognition failure.
        ImageLoader.loadWithOptions(
            requireContext(),
            R.mipmap.gif_no_login,
            requireView().findViewById<AppCompatImageView>(R.id.top_icon)
        )

        // The click goes to this dialog's onClick, which handles only btn_done.
        requireView().findViewById<MaterialButton>(R.id.btn_done)?.let { btn ->
            btn.setOnClickListener(this)
        }

        val standardView = requireView().findViewById<StrokeWordView>(R.id.standard_stroke_view)
        standardView.setPenColor(strokeColor)
        standardView.setPenWidth(strokeWidth)
        val localView = requireView().findViewById<StrokeWordView>(R.id.local_stroke_view)
        localView.setPenColor(strokeColor)
        localView.setPenWidth(strokeWidth)
        // This coroutine is cancelled when the dialog's view is destroyed. Each view gets
        // an empty DotUnit queued before any strokes from its file.
        drawScope.launch(Dispatchers.Main) {
            // The coroutine waits 100 ms on Main before anything is queued into either view.
            delay(100L)
            standardView.enqueueDot(DotUnit())
            localView.enqueueDot(DotUnit())
            // drawStroke only posts work to the view and does not suspend. Both files therefore
            // load and animate at the same time, not one after the other.
            drawStroke(standardFile, standardView, true)
            drawStroke(compareFile, localView, false)
        }

    }

    /**
     * 获取字间架构等级
     * 其中分数为【架构】的精确分数——计算结果
     * 0：通过
     * 1：略差
     * 2：差
     */
    fun getSpacingStructureLevel(): Int {
        return when {
            recognitionResult.spacingStructureScore > 93.5 -> {
                0  // 通过
            }
            recognitionResult.spacingStructureScore < 93.5 && recognitionResult.spacingStructureScore >= 80 -> {
                1 // 略差
            }
            else -> {
                2  // 差
            }
        }
    }

    // Picks one background drawable and one accent colour from the overall score. It applies them
    // to all four criterion cards, their bottom lines and the done button. For example, 59 is red,
    // 72 is yellow, and 85 is green because the check is strictly less than 85.
    private fun applyScoreTheme() {
        val score = recognitionResult.score

        val (cardBg, accentColorRes) = when {
            score < 60 -> {
                Pair(R.drawable.shape_score_red_bg, R.color.colorEA6256)
            }
            score < 85 -> {
                Pair(R.drawable.shape_score_yellow_bg, R.color.colorFFD77F)
            }
            else -> {
                Pair(R.drawable.shape_score_green_bg, R.color.color67A943)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layout_stroke_count).setBackgroundResource(cardBg)
        requireView().findViewById<FrameLayout>(R.id.layout_stroke_order).setBackgroundResource(cardBg)
        requireView().findViewById<LinearLayout>(R.id.layout_stroke_length).setBackgroundResource(cardBg)
        requireView().findViewById<LinearLayout>(R.id.layout_spacing_structure).setBackgroundResource(cardBg)

        // The colour is resolved once and reused for the four bottom lines and the button tint.
        val accentColor = ContextCompat.getColor(requireContext(), accentColorRes)
        requireView().findViewById<View>(R.id.bottom_line_count).setBackgroundColor(accentColor)
        requireView().findViewById<View>(R.id.bottom_line_order).setBackgroundColor(accentColor)
        requireView().findViewById<View>(R.id.bottom_line_length).setBackgroundColor(accentColor)
        requireView().findViewById<View>(R.id.bottom_line_spacing_structure).setBackgroundColor(accentColor)

        requireView().findViewById<MaterialButton>(R.id.btn_done).apply {
            // ColorStateList.valueOf gives the button the same tint in every state.
            backgroundTintList = ColorStateList.valueOf(accentColor)
        }
    }

    /**
     * 根据【笔画、笔顺、笔长】评分设置文字颜色
     *
     * [score] 精确分数
     */
    fun setScoreTextColor(score: Int, textView: AppCompatTextView) {
        val colorResId = if (score < 93.5) { // 不通过
            R.color.colorFC3042
        } else {
            R.color.color4D3D2E
        }
        textView.setTextColor(ContextCompat.getColor(requireContext(), colorResId))
    }

    /**
     * @param score 精确分数
     * @param structureError 0-无错误
     * @param inkError 0-无错误
     */
    fun setSpacingTextColor(score: Int, structureError: Int, inkError: Int, textView: AppCompatTextView) {
        val colorResId = if (structureError != 0 || inkError != 0 || score < 93.5) { // 不通过
            R.color.colorFC3042
        } else {
            R.color.color4D3D2E
        }
        textView.setTextColor(ContextCompat.getColor(requireContext(), colorResId))
    }

    override fun onDestroyView() {
        // Cancels the drawing coroutine from initView and every async job started in drawStroke
        // before the view goes away. The scope's SupervisorJob itself stays active.
        drawScope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        // Only btn_done is handled; a null view or any other id does nothing.
        when (v?.id) {
            R.id.btn_done -> {
                // Playback is released before dismiss, so queued feedback clips do not keep
                // playing after the dialog closes.
                PlayAudioManager.getInstance().release() // 立即停止播放评分音频
                dismiss()
            }
        }
    }

    // Loads the dot paths from file once the view has been laid out, then replays them into the
    // view one dot at a time on a background dispatcher. Each dot is converted into a DotUnit in
    // A5 coordinates, and a pause after each dot animates the writing.
    private fun drawStroke(file: File, view: StrokeWordView, isStandard: Boolean) {
        // 标准字与对比字的点间隔（毫秒）及坐标范围不同
        val dotDelayTime = if (isStandard) 15L else 30L
        // Standard files use an 84-unit coordinate range, and compare files use mFrameSize.
        val dimension = if (isStandard) 84 else mFrameSize
        view.post {
            view.loadStrokes(file) {
                // Dots are enqueued from a Default-dispatcher thread, and the Deferred is never
                // awaited. Drawing stops when the dialog's view is destroyed.
                drawScope.async(Dispatchers.Default) {
                    // A null stroke list from loadStrokes draws nothing, because of the safe call.
                    it?.forEach { pathDot ->
                        for (index in 0 until pathDot.list.size) {
                            val dot = pathDot.list[index]
                            val dotUnit = DotUnit()
                            dotUnit.pageId = pathDot.page
                            dotUnit.bookId = pathDot.bookId
                            dotUnit.actionType = pathDot.action
                            dotUnit.timestamp = pathDot.time
                            // 重置坐标至原点开始坐标轴
                            // 转换为A5尺寸坐标
                            dotUnit.x = (dot.x - pathDot.startX) * PaperSize2.A5.width / dimension
                            dotUnit.y = (dot.y - pathDot.startY) * PaperSize2.A5.height / dimension
                            dotUnit.force = dot.f
                            // when takes the first matching branch. A one-dot path therefore gets
                            // only PEN_DOWN and no PEN_UP, and a two-dot path gets PEN_DOWN then
                            // PEN_UP.
                            dotUnit.type = when (index) {
                                0 -> Dot.ActionType.PEN_DOWN // 落笔坐标
                                pathDot.list.size - 1 -> Dot.ActionType.PEN_UP // 提笔坐标
                                else -> Dot.ActionType.PEN_MOVE // 中间经过的等待连接的笔画坐标
                            }
                            // The colour comes from each path's own id and overrides the
                            // strokeColor set in initView.
                            view.setPenColor(PenColor.fromId(pathDot.color))
                            view.enqueueDot(dotUnit)
                            // The pause is 15 ms per dot for the standard file and 30 ms for the
                            // compare file. Because delay is cancellable, cancelling in
                            // onDestroyView stops the loop here.
                            delay(dotDelayTime)
                        }
                    }
                }
            }
        }
    }

    // The dialog is shown under TAG, so the FragmentManager can later look it up by that tag.
    fun showDialog(fm: FragmentManager) {
        show(fm, TAG)
    }

    companion object {
        /**
         * The tag is the class's simple name, ScoreResultDialog.
         */
        val TAG = ScoreResultDialog::class.java.simpleName
    }
}
