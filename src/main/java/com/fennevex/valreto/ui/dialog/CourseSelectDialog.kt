/*
 * Shows a course picker docked to the bottom of the screen: a wheel of course names from
 * courseList, with cancel and confirm buttons. Both buttons go through DebouncedClickListener into
 * onClick, this class's ViewClickListener method. Confirm dismisses the dialog and passes the
 * selected course's name, id and isPay to dismissCallback, while cancel only dismisses.
 */
package com.fennevex.valreto.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import app.util.DebouncedClickListener
import app.util.ViewClickListener
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment
import com.fennevex.valreto.model.CourseBean

class CourseSelectDialog(private val courseList:MutableList<CourseBean> = mutableListOf(),private val dismissCallback: ((String, String, Int) -> Unit)? = null): RyBaseDialogFragment() ,ViewClickListener{

    companion object{
        @JvmField
        val TAG: String = CourseSelectDialog::class.java.simpleName
    }


    override fun getLayoutId(): Int {
       return R.layout.dialog_select_course
    }

    /**
     * Pins the window to the bottom edge at full screen width, with height set by the content.
     */
    override fun centerWindow() {
        val window = dialog?.window
        val wlp = window?.attributes?.apply {
            gravity = Gravity.BOTTOM
        }
        window?.attributes = wlp
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel).apply { this.setOnClickListener(DebouncedClickListener(this,this@CourseSelectDialog)) }
        requireView().findViewById<AppCompatTextView>(R.id.tv_confirm).apply { this.setOnClickListener(DebouncedClickListener(this,this@CourseSelectDialog)) }
        // Three rows are visible, and with cyclic off the wheel stops at the first and last course
        // instead of wrapping.
        requireView().findViewById<WheelView>(R.id.wheel_view_course).setItemsVisibleCount(3)
        requireView().findViewById<WheelView>(R.id.wheel_view_course).setCyclic(false)
        requireView().findViewById<WheelView>(R.id.wheel_view_course).adapter = object :
            WheelAdapter<String> {
            // The adapter reads courseList on every call, so the wheel shows the list's contents
            // at the time it asks.
            override fun getItemsCount(): Int = courseList.size

            override fun getItem(index: Int): String = courseList[index].courseName

        }
    }

    override fun loadData() {
    }

    fun showDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, TAG)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_confirm -> {
                dismiss()
                // The wheel's currentItem indexes courseList directly, so the list must hold at
                // least one course when confirm is tapped. For example, with the wheel on row 2,
                // courseList[2] supplies courseName, courseId and isPay, in that order.
                dismissCallback?.invoke(courseList[requireView().findViewById<WheelView>(R.id.wheel_view_course).currentItem].courseName,courseList[requireView().findViewById<WheelView>(R.id.wheel_view_course).currentItem].courseId,courseList[requireView().findViewById<WheelView>(R.id.wheel_view_course).currentItem].isPay)
            }

            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
