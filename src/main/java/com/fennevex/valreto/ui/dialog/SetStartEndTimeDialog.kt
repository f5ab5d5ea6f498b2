/*
 * Lets the user pick a start and an end time of day, each from an hour wheel of 00 to 23 and a
 * minute wheel of 00 or 30. The starting values come from four fields that default to 17:00 and
 * 21:00 and can be replaced through setTimeRange; onResume builds both wheel pairs from them.
 * Confirming reads both wheels as zero-padded "HH:mm" text. A start later than or equal to the end
 * is refused with a toast; otherwise both strings go to onTimeSelectedListener and the dialog is
 * dismissed.
 */
package com.fennevex.valreto.ui.dialog

import android.view.View
import androidx.fragment.app.FragmentManager
import com.contrarywind.view.WheelView
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment
import app.util.DebouncedClickListener
import app.util.ToastHelper
import app.util.ViewClickListener
import com.contrarywind.adapter.WheelAdapter

/**
 * 选择开始、截止时间
 */
class SetStartEndTimeDialog(private val onTimeSelectedListener: (startTime: String, endTime: String) -> Unit = { _, _ -> }) :
    RyBaseDialogFragment(), ViewClickListener {
    private var layoutRes = R.layout.dialog_set_start_end_time
    // The defaults give a 17:00 to 21:00 range. These fields only feed the wheels in onResume and
    // are never updated from the wheels.
    private var startHour = 17
    private var endHour   = 21
    private var startMinute = 0
    private var endMinute = 0
    companion object {
        val TAG = SetStartEndTimeDialog::class.java.simpleName
    }
    // Call this before the dialog resumes so the values reach the wheels. Each string is split at
    // ':' and its first two parts are parsed; for example, "08:30" gives hour 8 and minute 30.
    // Text without a colon, or with non-numeric parts, throws.
    fun setTimeRange(startTime: String, endTime: String) {
        var startTimeSplit = startTime.split(":")
        var endTimeSplit = endTime.split(":")
        startHour = startTimeSplit.get(0).toInt()
        endHour = endTimeSplit.get(0).toInt()
        startMinute = startTimeSplit.get(1).toInt()
        endMinute = endTimeSplit.get(1).toInt()
    }
    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun initView() {
        requireView().apply {
            findViewById<MaterialButton>(R.id.btn_confirm).let { it.setOnClickListener(DebouncedClickListener(it, this@SetStartEndTimeDialog)) }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_confirm -> {
                val wvStartTimeHour = requireView().findViewById<WheelView>(R.id.wv_start_time_hour)
                val wvStartTimeMinuteToday = requireView().findViewById<WheelView>(R.id.wv_start_time_minute)
                val wvEndTimeHour = requireView().findViewById<WheelView>(R.id.wv_end_time_hour)
                val wvEndTimeMinuteToday = requireView().findViewById<WheelView>(R.id.wv_end_time_minute)

                // Both parts are two-digit strings, so comparing the texts orders the times
                // correctly; for example, "09:30" < "17:00".
                var startTime = wvStartTimeHour.adapter.getItem(wvStartTimeHour.currentItem).toString() + ":" + wvStartTimeMinuteToday.adapter.getItem(wvStartTimeMinuteToday.currentItem).toString()
                var endTime = wvEndTimeHour.adapter.getItem(wvEndTimeHour.currentItem).toString() + ":" + wvEndTimeMinuteToday.adapter.getItem(wvEndTimeMinuteToday.currentItem).toString()
                // A rejected choice leaves the dialog open so the user can adjust the wheels.
                if (startTime > endTime) {
                    ToastHelper.showResource(R.string.startTime_more_than_endTime_tip)
                    return
                }
                if (startTime == endTime) {
                    ToastHelper.showResource(R.string.startTime_equal_endTime_tip)
                    return
                }
                onTimeSelectedListener(startTime,endTime)
                dismiss()
            }
        }
    }

    // Because this runs on every resume, each resume resets the wheels to the values in the stored
    // fields.
    override fun onResume() {
        super.onResume()
        // 开始时间
        initWheelPair(requireView().findViewById<WheelView>(R.id.wv_start_time_hour), requireView().findViewById<WheelView>(R.id.wv_start_time_minute), startHour, startMinute)
        // 截止时间
        initWheelPair(requireView().findViewById<WheelView>(R.id.wv_end_time_hour), requireView().findViewById<WheelView>(R.id.wv_end_time_minute), endHour, endMinute)
    }

    fun initWheelPair(wheelViewHour: WheelView, wheelViewMinute: WheelView, defaultHour: Int, defaultMinutes: Int) {
        // 初始化小时
        wheelViewHour.setItemsVisibleCount(3)
        wheelViewHour.setCyclic(true)
        val hourList = ArrayList<String>()
        // Hours below 10 get a leading zero, so 7 becomes "07". This keeps list position j equal
        // to hour j and keeps the string comparison in onClick valid.
        for (j in 0..23) {
            if (j < 10) {
                hourList.add("0" + j)
            } else {
                hourList.add(j.toString())
            }
        }
        wheelViewHour.adapter = object : WheelAdapter<String?> {
            override fun getItemsCount(): Int {
                return hourList.size
            }
            override fun getItem(index: Int): String {
                return hourList[index]
            }
        }
        // The hour is used directly as the wheel index, which works because list position j holds
        // hour j.
        wheelViewHour.currentItem = defaultHour
        // 初始化分钟
        wheelViewMinute.setItemsVisibleCount(3)
        wheelViewMinute.setCyclic(true)
        val minuteList = ArrayList<String>()
        minuteList.add("00")
        minuteList.add("30")
        wheelViewMinute.adapter = object : WheelAdapter<String?> {
            override fun getItemsCount(): Int {
                return minuteList.size
            }

            override fun getItem(index: Int): String {
                return minuteList[index]
            }
        }
        // Only 30 selects the second item; any other minute, such as 15, shows as 00.
        if (defaultMinutes == 30) {
            wheelViewMinute.currentItem = 1
        } else {
            wheelViewMinute.currentItem = 0
        }
    }

    fun showDialog(fragmentManager: FragmentManager) {
        this.show(fragmentManager, TAG)
    }

    override fun loadData() {

    }
}
