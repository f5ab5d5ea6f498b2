/*
 * Lets the user pick which weekdays classes run and a start and end time, then loads and saves
 * that schedule through CourseViewModel. A seven-slot boolean array holds the day choices, and
 * toggleWeek is the single place that flips a slot and recolours its icon. Loading fills weeks,
 * startTime and endTime, then applySavedWeeks replays day clicks to rebuild the array and icons.
 * The three-day and five-day presets and every manual day tap clear both preset buttons'
 * highlight, and a preset then re-highlights its own button. Submitting reads the array and the
 * two time button labels, not the stored fields.
 */
package com.fennevex.valreto.ui.activity

import android.content.res.ColorStateList
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.ui.dialog.LoadingDialog
import app.util.DateUtils
import app.util.DebouncedClickListener
import app.util.ToastHelper
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.ui.dialog.SetStartEndTimeDialog
import com.fennevex.valreto.viewmodels.CourseViewModel

/**
 * 课表频率设置界面
 */
class SetClassTimeActivity : BaseActivity(),
    ViewClickListener {
    // 一周
    private val weekChecked = arrayOf(false, false, false, false, false, false, false)
    /**
     * Saved day list as returned by fetchTimetable, numbers joined by "#"; it stays null until a
     * successful load.
     */
    private var weeks: String? = null
    /**
     * startTime and endTime are display strings from DateUtils.formatDuration, copied onto the
     * time buttons by applySavedWeeks.
     */
    private var startTime: String? = null
    private var endTime: String? = null
    /**
     * Created on first use in showTimePicker and reused for every later open.
     */
    private var timeDialog: SetStartEndTimeDialog? = null
    private val mCourseViewModel: CourseViewModel by lazy {
        ViewModelProvider(this)[CourseViewModel::class.java]
    }
    /**
     * getLayoutId returns this value, presumably so BaseActivity can inflate the layout before
     * initViews looks up these ids.
     */
    private var layoutId = R.layout.activity_set_class_time

    /**
     * Every clickable view shares this activity as its listener, so onClick routes by view id.
     */
    override fun initViews() {
        findViewById<AppCompatImageView>(R.id.iv_close).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<AppCompatImageView>(R.id.iv_selected).let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        findViewById<MaterialButton>(R.id.btn_three_time).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<MaterialButton>(R.id.btn_five_time).let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        findViewById<AppCompatImageView>(R.id.iv_week_monday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<AppCompatImageView>(R.id.iv_week_tuesday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<AppCompatImageView>(R.id.iv_week_wednesday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<AppCompatImageView>(R.id.iv_week_thursday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<AppCompatImageView>(R.id.iv_week_friday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<AppCompatImageView>(R.id.iv_week_saturday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<AppCompatImageView>(R.id.iv_week_sunday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        findViewById<MaterialButton>(R.id.btn_stat_time).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<MaterialButton>(R.id.btn_end_time).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
    }

    override fun setupListeners() {
        // A successful result with null data leaves the screen as it is, and an error only hides
        // the loading dialog.
        mCourseViewModel.fetchTimetable().observe(this) {
            when {
                it.isLoading -> {
                    LoadingDialog.show(this)
                }

                it.isSuccess -> {
                    LoadingDialog.dismiss()
                    // The saved start and end values are numbers sent as strings; toLong throws if
                    // a value is not numeric.
                    it.data()?.let { result ->
                        weeks = result.weeks
                        // 格式化返回的时间
                        startTime = DateUtils.formatDuration(result.startTime.toLong())
                        endTime = DateUtils.formatDuration(result.endTime.toLong())
                        // 回显
                        applySavedWeeks()
                    }
                }

                it.isError -> {
                    LoadingDialog.dismiss()
                }
            }
        }
    }

    /**
     * 提交课表频率配置
     */
    private fun submitSchedule() {
        // 周
        val weeksBuilder = StringBuffer()
        // Index i is day i + 1, so Tuesday, Thursday and Saturday checked give "2#4#6".
        for (i in weekChecked.indices) {
            if (weekChecked[i]) {
                if (weeksBuilder.isNotEmpty()) {
                    weeksBuilder.append("#")
                }
                weeksBuilder.append(i + 1)
            }
        }
        // Nothing checked means no request is sent and a hint toast is shown instead.
        if (weeksBuilder.isEmpty()) {
            ToastHelper.showResource(R.string.class_frequency_tip)
            return
        }
        // The time comes from the button labels, so it reflects the last dialog pick or the loaded
        // values.
        val start = findViewById<MaterialButton>(R.id.btn_stat_time).text.toString()
        val end = findViewById<MaterialButton>(R.id.btn_end_time).text.toString()
        // 将时间文本解析为数值
        val startDuration = DateUtils.parseHourMinute(start).toString()
        val endDuration = DateUtils.parseHourMinute(end).toString()
        // Each submit attaches a new observer; the screen closes only on success and stays open
        // after an error.
        mCourseViewModel
            .updateTimetable(
                weeksBuilder.toString(),
                startDuration,
                endDuration
            )
            .observe(this) {
                when {
                    it.isLoading -> {
                        LoadingDialog.show(this)
                    }

                    it.isSuccess -> {
                        LoadingDialog.dismiss()
                        // A successful save closes the screen.
                        finish()
                    }

                    it.isError -> {
                        LoadingDialog.dismiss()
                    }
                }
            }
    }

    /**
     * 按已保存的周选项回显选中状态
     */
    private fun applySavedWeeks() {
        // With no saved days, the five-day preset is applied instead.
        val savedWeeks = weeks
        if (savedWeeks == null) {
            resetToDefaultWeeks()
            return
        }

        // Slots are cleared first because each click replayed below flips a slot through
        // toggleWeek, so clearing makes a listed day end up true.
        weekChecked[0] = false
        weekChecked[1] = false
        weekChecked[2] = false
        weekChecked[3] = false
        weekChecked[4] = false
        weekChecked[5] = false
        weekChecked[6] = false

        // Days are replayed as clicks so they follow the same onClick path as a user tap; a value
        // outside 1 to 7 is ignored, and a day listed twice is toggled twice.
        savedWeeks.split("#").forEach { day ->
            when (day) {
                "1" -> findViewById<AppCompatImageView>(R.id.iv_week_monday).performClick()
                "2" -> findViewById<AppCompatImageView>(R.id.iv_week_tuesday).performClick()
                "3" -> findViewById<AppCompatImageView>(R.id.iv_week_wednesday).performClick()
                "4" -> findViewById<AppCompatImageView>(R.id.iv_week_thursday).performClick()
                "5" -> findViewById<AppCompatImageView>(R.id.iv_week_friday).performClick()
                "6" -> findViewById<AppCompatImageView>(R.id.iv_week_saturday).performClick()
                "7" -> findViewById<AppCompatImageView>(R.id.iv_week_sunday).performClick()
            }
        }

        // The times are shown only on this path, not when no days were saved.
        findViewById<MaterialButton>(R.id.btn_stat_time).text = startTime
        findViewById<MaterialButton>(R.id.btn_end_time).text = endTime
    }

    /**
     * 重置为默认上课频率
     */
    private fun resetToDefaultWeeks() {
        // These values are the inverse of the wanted result, because each toggleWeek call below
        // flips its slot again: [F,F,F,F,F,T,T] becomes Monday to Friday true and the weekend
        // false.
        weekChecked[0] = false
        weekChecked[1] = false
        weekChecked[2] = false
        weekChecked[3] = false
        weekChecked[4] = false
        weekChecked[5] = true
        weekChecked[6] = true

        toggleWeek(0, findViewById(R.id.iv_week_monday))
        toggleWeek(1, findViewById(R.id.iv_week_tuesday))
        toggleWeek(2, findViewById(R.id.iv_week_wednesday))
        toggleWeek(3, findViewById(R.id.iv_week_thursday))
        toggleWeek(4, findViewById(R.id.iv_week_friday))
        toggleWeek(5, findViewById(R.id.iv_week_saturday))
        toggleWeek(6, findViewById(R.id.iv_week_sunday))

        // This runs after the toggles because each toggleWeek clears both preset highlights.
        setButtonSelected(findViewById(R.id.btn_five_time), true)
    }

    /**
     * 三日制：切换后选中周二/周四/周六
     */
    private fun selectAlternatingWeeks() {
        // Set inverted for the same reason: [T,F,T,F,T,F,T] flips to Tuesday, Thursday and
        // Saturday true, matching the method comment.
        weekChecked[0] = true
        weekChecked[1] = false
        weekChecked[2] = true
        weekChecked[3] = false
        weekChecked[4] = true
        weekChecked[5] = false
        weekChecked[6] = true

        toggleWeek(0, findViewById(R.id.iv_week_monday))
        toggleWeek(1, findViewById(R.id.iv_week_tuesday))
        toggleWeek(2, findViewById(R.id.iv_week_wednesday))
        toggleWeek(3, findViewById(R.id.iv_week_thursday))
        toggleWeek(4, findViewById(R.id.iv_week_friday))
        toggleWeek(5, findViewById(R.id.iv_week_saturday))
        toggleWeek(6, findViewById(R.id.iv_week_sunday))

        // Highlighted last because the toggles above reset both preset buttons.
        setButtonSelected(findViewById(R.id.btn_three_time), true)
    }

    /**
     * 选择上课开始和结束时间，展示时间选择器
     */
    private fun showTimePicker() {
        // The callback writes both labels at once, so picking from either time button updates
        // start and end together.
        if (timeDialog == null) {
            timeDialog = SetStartEndTimeDialog { start, end ->
                findViewById<MaterialButton>(R.id.btn_stat_time).text = start
                findViewById<MaterialButton>(R.id.btn_end_time).text = end
            }
        }
        // The dialog is seeded with the current labels each time it opens, so it starts from the
        // last chosen or loaded range.
        timeDialog?.setTimeRange(
            findViewById<MaterialButton>(R.id.btn_stat_time).text.toString(),
            findViewById<MaterialButton>(R.id.btn_end_time).text.toString()
        )
        timeDialog?.showDialog(supportFragmentManager)
    }

    /**
     * A null view or an unknown id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> finish()
            R.id.iv_selected -> submitSchedule()

            R.id.btn_three_time -> selectAlternatingWeeks()
            R.id.btn_five_time -> resetToDefaultWeeks()

            // Each day view maps to its fixed index, Monday 0 to Sunday 6, which submitSchedule
            // turns into days 1 to 7.
            R.id.iv_week_monday -> toggleWeek(0, findViewById(R.id.iv_week_monday))
            R.id.iv_week_tuesday -> toggleWeek(1, findViewById(R.id.iv_week_tuesday))
            R.id.iv_week_wednesday -> toggleWeek(2, findViewById(R.id.iv_week_wednesday))
            R.id.iv_week_thursday -> toggleWeek(3, findViewById(R.id.iv_week_thursday))
            R.id.iv_week_friday -> toggleWeek(4, findViewById(R.id.iv_week_friday))
            R.id.iv_week_saturday -> toggleWeek(5, findViewById(R.id.iv_week_saturday))
            R.id.iv_week_sunday -> toggleWeek(6, findViewById(R.id.iv_week_sunday))

            R.id.btn_stat_time -> showTimePicker()
            R.id.btn_end_time -> showTimePicker()
        }
    }

    override fun getLayoutId(): Int = layoutId

    /**
     * Selected shows a 2-pixel stroke on the primary colour with dark text, and unselected shows
     * no stroke on grey with white text.
     */
    private fun setButtonSelected(button: MaterialButton, selected: Boolean) {
        if (selected) {
            button.strokeWidth = 2
            button.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                )
            )
            button.setTextColor(ContextCompat.getColor(this, R.color.color4D3D2E))
        } else {
            button.strokeWidth = 0
            button.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorD2D2D2
                )
            )
            button.setTextColor(ContextCompat.getColor(this, R.color.White))
        }
    }

    /**
     * The flag flips on every call, so callers that want a fixed result set the slot to the
     * opposite value first.
     */
    private fun toggleWeek(index: Int, targetView: AppCompatImageView) {
        weekChecked[index] = !weekChecked[index]

        // Checked days are tinted green and unchecked days grey, so the icon always matches the
        // flag after this call.
        if (weekChecked[index]) {
            targetView.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.color62AB3F
                )
            )
        } else {
            targetView.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorD2D2D2
                )
            )
        }

        // Any change to a single day clears both preset highlights, so a manual edit never leaves
        // a preset looking active.
        setButtonSelected(findViewById(R.id.btn_three_time), false)
        setButtonSelected(findViewById(R.id.btn_five_time), false)
    }
}
