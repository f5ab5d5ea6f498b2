/*
 * A dialog anchored to the bottom of the screen that lets the user choose the weekdays a course
 * meets and a start and end time, then saves them through the activity-scoped CourseViewModel.
 * newInstance stores the course id, an optional saved schedule and a callback in fields. initView
 * routes every clickable view to onClick through DebouncedClickListener. onResume then applies the
 * saved schedule, or the five-day preset, once per created view. Day toggles flip entries of
 * selectedWeeks and recolor the icons, and submitClassTime turns that array and the two time
 * labels into the request.
 */
package com.fennevex.valreto.ui.dialog

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import app.ui.dialog.LoadingDialog
import app.util.DateUtils
import app.util.DebouncedClickListener
import app.util.ToastHelper
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment
import com.fennevex.valreto.viewmodels.CourseViewModel

class SetClassTimeDialog : RyBaseDialogFragment(), ViewClickListener {
    override fun getLayoutId(): Int = R.layout.dialog_set_class_time

    /**
     * Anchors the window to the bottom of the screen at full width, with its height set by its
     * content.
     */
    override fun centerWindow() {
        dialog?.window?.let { window ->
            val attributes = window.attributes
            attributes?.gravity = Gravity.BOTTOM
            window.attributes = attributes
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    //region 创建课程（提交课程）
    private val courseViewModel: CourseViewModel by activityViewModels()

    /**
     * Set only by newInstance, so a dialog built without it fails with
     * UninitializedPropertyAccessException on submit.
     */
    private lateinit var courseId: String

    // Monday..Sunday
    private val selectedWeeks: Array<Boolean> = arrayOf(false, false, false, false, false, false, false)

    /**
     * Created on the first time-picker request and reused afterwards, so its callback keeps
     * writing into this dialog's two time buttons.
     */
    private var timePickerDialog: SetStartEndTimeDialog? = null

    /**
     * Day numbers 1 to 7 joined by "#", the same format submitClassTime builds; null means no
     * saved schedule, and the five-day preset is used instead.
     */
    private var savedWeeks: String? = null

    /**
     * Only read in onResume to restore the button label; submission reads the button text instead.
     */
    private var startTime: String? = null

    private var endTime: String? = null

    private var initialStateApplied = false

    override fun initView() {
        // Reset here so that a recreated view gets its initial state applied again in onResume.
        initialStateApplied = false
        val view = requireView()
        view.findViewById<AppCompatImageView>(R.id.iv_close).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        view.findViewById<AppCompatImageView>(R.id.iv_selected).let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        view.findViewById<MaterialButton>(R.id.btn_three_time).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        view.findViewById<MaterialButton>(R.id.btn_five_time).let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        view.findViewById<AppCompatImageView>(R.id.iv_week_monday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        view.findViewById<AppCompatImageView>(R.id.iv_week_tuesday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        view.findViewById<AppCompatImageView>(R.id.iv_week_wednesday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        view.findViewById<AppCompatImageView>(R.id.iv_week_thursday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        view.findViewById<AppCompatImageView>(R.id.iv_week_friday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        view.findViewById<AppCompatImageView>(R.id.iv_week_saturday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        view.findViewById<AppCompatImageView>(R.id.iv_week_sunday).let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        view.findViewById<MaterialButton>(R.id.btn_stat_time).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        view.findViewById<MaterialButton>(R.id.btn_end_time).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
    }

    /**
     * Joins the 1-based numbers of the selected days with "#" in Monday-to-Sunday order, so
     * Monday, Wednesday and Sunday give "1#3#7".
     */
    private fun submitClassTime() {
        val weeksStr = StringBuffer()
        selectedWeeks.forEachIndexed { index, isSelected ->
            if (isSelected) {
                if (weeksStr.isNotEmpty()) {
                    weeksStr.append("#")
                }
                weeksStr.append("${(index + 1)}")
            }
        }

        // With no day selected it only shows a hint and sends no request.
        if (weeksStr.isEmpty()) {
            ToastHelper.showResource(R.string.class_frequency_tip)
            return
        }
        // Both times are parsed from the current button labels, so they match whatever the picker
        // last wrote.
        courseViewModel.setSchedule(
            this@SetClassTimeDialog.courseId,
            weeksStr.toString(),
            startTime = DateUtils.parseHourMinute(requireView().findViewById<MaterialButton>(R.id.btn_stat_time).text.toString()
            ).toString(),
            endTime = DateUtils.parseHourMinute(requireView().findViewById<MaterialButton>(R.id.btn_end_time).text.toString()
            ).toString()
        ).observe(this@SetClassTimeDialog) { res ->
            when {
                res.isLoading -> LoadingDialog.show(requireContext())

                res.isSuccess -> {
                    LoadingDialog.dismiss()
                    dismiss()
                    // The callback runs after dismiss and always receives 0.
                    onTimeSaved?.invoke(0)
                }

                res.isError -> {
                    LoadingDialog.dismiss()
                }
            }
        }
    }

    /**
     * Each entry is written as the opposite of the wanted state because toggleWeek flips it and
     * recolors the icon. Indices 5 and 6 end up false and 0 to 4 end up true, so Monday to Friday
     * are selected.
     */
    private fun applyFiveTimePreset() {
        selectedWeeks[0] = false
        selectedWeeks[1] = false
        selectedWeeks[2] = false
        selectedWeeks[3] = false
        selectedWeeks[4] = false
        selectedWeeks[5] = true
        selectedWeeks[6] = true
        toggleWeek(0, requireView().findViewById(R.id.iv_week_monday))
        toggleWeek(1, requireView().findViewById(R.id.iv_week_tuesday))
        toggleWeek(2, requireView().findViewById(R.id.iv_week_wednesday))
        toggleWeek(3, requireView().findViewById(R.id.iv_week_thursday))
        toggleWeek(4, requireView().findViewById(R.id.iv_week_friday))
        toggleWeek(5, requireView().findViewById(R.id.iv_week_saturday))
        toggleWeek(6, requireView().findViewById(R.id.iv_week_sunday))
        // This must come after the toggles, because every toggleWeek call clears both preset
        // highlights.
        setTimeButtonStyle(requireView().findViewById(R.id.btn_five_time), true)
    }

    /**
     * Uses the same inverted writes as the five-day preset: after the flips, indices 1, 3 and 5
     * are selected, which is Tuesday, Thursday and Saturday.
     */
    private fun applyThreeTimePreset() {
        selectedWeeks[0] = true
        selectedWeeks[1] = false
        selectedWeeks[2] = true
        selectedWeeks[3] = false
        selectedWeeks[4] = true
        selectedWeeks[5] = false
        selectedWeeks[6] = true
        toggleWeek(0, requireView().findViewById(R.id.iv_week_monday))
        toggleWeek(1, requireView().findViewById(R.id.iv_week_tuesday))
        toggleWeek(2, requireView().findViewById(R.id.iv_week_wednesday))
        toggleWeek(3, requireView().findViewById(R.id.iv_week_thursday))
        toggleWeek(4, requireView().findViewById(R.id.iv_week_friday))
        toggleWeek(5, requireView().findViewById(R.id.iv_week_saturday))
        toggleWeek(6, requireView().findViewById(R.id.iv_week_sunday))
        setTimeButtonStyle(requireView().findViewById(R.id.btn_three_time), true)
    }

    private fun showTimePicker() {

        if (timePickerDialog == null) {
            // The callback writes the chosen times straight into the two buttons, and those labels
            // are what gets submitted.
            timePickerDialog = SetStartEndTimeDialog { startTime, endTime ->
                requireView().findViewById<MaterialButton>(R.id.btn_stat_time).text = startTime
                requireView().findViewById<MaterialButton>(R.id.btn_end_time).text = endTime
            }
        }
        // Each time the picker opens, it is seeded with the current labels, so it opens at the
        // last chosen range.
        timePickerDialog?.setTimeRange(
            requireView().findViewById<MaterialButton>(R.id.btn_stat_time).text.toString(),
            requireView().findViewById<MaterialButton>(R.id.btn_end_time).text.toString()
        )
        timePickerDialog?.showDialog(childFragmentManager)
    }

    /**
     * This applies the initial state once per created view, not on later resumes. A saved schedule
     * is applied, and without one the five-day preset is applied.
     */
    override fun onResume() {
        super.onResume()
        if (initialStateApplied) return
        initialStateApplied = true

        // Any non-null string takes this branch, so a string with no recognised tokens leaves
        // every day unselected and no preset is applied.
        savedWeeks?.let {
            // 重置选中状态
            selectedWeeks.indices.forEach { this@SetClassTimeDialog.selectedWeeks[it] = false }
            // 解析 weeks 字符串并恢复选中状态
            it.split("#").forEach {
                // performClick goes through each icon's listener into onClick and toggleWeek, so
                // each day starts from false and turns on. A number listed twice toggles back off,
                // and tokens other than 1 to 7 are ignored.
                when (it) {
                    "1" -> requireView().findViewById<AppCompatImageView>(R.id.iv_week_monday).performClick()
                    "2" -> requireView().findViewById<AppCompatImageView>(R.id.iv_week_tuesday).performClick()
                    "3" -> requireView().findViewById<AppCompatImageView>(R.id.iv_week_wednesday).performClick()
                    "4" -> requireView().findViewById<AppCompatImageView>(R.id.iv_week_thursday).performClick()
                    "5" -> requireView().findViewById<AppCompatImageView>(R.id.iv_week_friday).performClick()
                    "6" -> requireView().findViewById<AppCompatImageView>(R.id.iv_week_saturday).performClick()
                    "7" -> requireView().findViewById<AppCompatImageView>(R.id.iv_week_sunday).performClick()
                }
            }

            // 恢复开始时间和结束时间
            requireView().findViewById<MaterialButton>(R.id.btn_stat_time).text = startTime
            // These restore the times passed to newInstance.
            requireView().findViewById<MaterialButton>(R.id.btn_end_time).text = endTime
        } ?: applyFiveTimePreset()
    }

    /**
     * Dispatches by view id from the listeners set in initView and from performClick in onResume;
     * any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_three_time -> {
                applyThreeTimePreset()
            }

            R.id.btn_five_time -> {
                applyFiveTimePreset()
            }

            R.id.iv_week_monday -> {
                toggleWeek(0, requireView().findViewById(R.id.iv_week_monday))
            }

            R.id.iv_week_tuesday -> {
                toggleWeek(1, requireView().findViewById(R.id.iv_week_tuesday))
            }

            R.id.iv_week_wednesday -> {
                toggleWeek(2, requireView().findViewById(R.id.iv_week_wednesday))
            }

            R.id.iv_week_thursday -> {
                toggleWeek(3, requireView().findViewById(R.id.iv_week_thursday))
            }

            R.id.iv_week_friday -> {
                toggleWeek(4, requireView().findViewById(R.id.iv_week_friday))
            }

            R.id.iv_week_saturday -> {
                toggleWeek(5, requireView().findViewById(R.id.iv_week_saturday))
            }

            R.id.iv_week_sunday -> {
                toggleWeek(6, requireView().findViewById(R.id.iv_week_sunday))
            }

            R.id.iv_close -> {
                dismiss()
            }

            R.id.iv_selected -> {
                submitClassTime()
            }

            // Both time buttons open the same picker, which edits the start and end times
            // together.
            R.id.btn_stat_time, R.id.btn_end_time -> {
                showTimePicker()
            }
        }
    }

    /**
     * The selected style uses a 2-unit stroke and the primary tint, and the unselected style has
     * no stroke, a grey tint and white text.
     */
    private fun setTimeButtonStyle(button: MaterialButton, isSelected: Boolean) {
        if (isSelected) {
            button.strokeWidth = 2
            button.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            button.setTextColor(ContextCompat.getColor(requireContext(), R.color.color4D3D2E))

        } else {
            button.strokeWidth = 0
            button.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorD2D2D2))
            button.setTextColor(ContextCompat.getColor(requireContext(), R.color.White))
        }
    }

    /**
     * Flips the day's flag and tints its icon green when it is on or grey when it is off. Index i
     * matches day number i+1 in the weeks string.
     */
    private fun toggleWeek(index: Int, view: AppCompatImageView) {
        selectedWeeks[index] = !selectedWeeks[index]

        if (selectedWeeks[index]) {
            view.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.color62AB3F))
        } else {
            view.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorD2D2D2))
        }
        // Any day change, whether made by hand or by a preset, clears both preset highlights, so a
        // manual edit never leaves a preset shown as active.
        setTimeButtonStyle(requireView().findViewById(R.id.btn_three_time), false)
        setTimeButtonStyle(requireView().findViewById(R.id.btn_five_time), false)
    }

    companion object {
        private val TAG: String = this::class.java.simpleName

        fun newInstance(
            courseId: String,
            weeks: String?,
            startTime: String?,
            endTime: String?,
            onTimeSaved: ((Int) -> Unit)
        ): SetClassTimeDialog {
            // Null arguments leave the fields at their null defaults, so passing a null weeks
            // makes onResume fall back to the five-day preset.
            val dialog = SetClassTimeDialog()
            dialog.courseId = courseId
            if (weeks != null) {
                dialog.savedWeeks = weeks
            }

            if (startTime != null) {
                dialog.startTime = startTime
            }
            if (endTime != null) {
                dialog.endTime = endTime
            }
            dialog.onTimeSaved = onTimeSaved
            return dialog
        }
    }

    /**
     * Set by newInstance and invoked only after a successful save; the ?.invoke call skips it when
     * it is null.
     */
    private var onTimeSaved: ((Int) -> Unit)? = null
    //endregion

    override fun loadData() {
    }

}
