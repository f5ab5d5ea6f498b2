/*
 * Shows a list of grades on a wheel picker, fills it with data fetched through a view model, and
 * on confirm passes the chosen grade's id to an optional callback. initView hooks the wheel's
 * adapter to the shared grades list. loadData refills that list in place when a request succeeds.
 * onClick looks up the wheel's current position in the same list, so the displayed rows and the
 * returned id always come from one source.
 */
package com.fennevex.valreto.ui.dialog

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.load.state.RequestState
import app.util.DebouncedClickListener
import app.util.ViewClickListener
import com.contrarywind.adapter.WheelAdapter
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment
import com.fennevex.valreto.model.GradeBean
import com.fennevex.valreto.model.GradeListBean
import com.fennevex.valreto.viewmodels.OtherViewModel
import kotlinx.android.synthetic.main.dialog_grade_select.*

class GradeSelectDialog(val dismissCallback: ((String) -> Unit)? = null) : RyBaseDialogFragment(),ViewClickListener {
    // ViewModelProvider(this) scopes the view model to this dialog, and lazy delays creating it
    // until loadData first uses it.
    private val otherModel : OtherViewModel by lazy { ViewModelProvider(this).get(OtherViewModel::class.java) }
    private var layoutId: Int = R.layout.dialog_grade_select
    // The adapter and onClick read this list each time they are called, so changes made in
    // loadData take effect without a new adapter.
    private var grades : MutableList<GradeBean> = mutableListOf()

    override fun getLayoutId(): Int {
        return layoutId
    }

    companion object {
        private val TAG = GradeSelectDialog::class.java.simpleName

    }
    fun showDialog(manager: FragmentManager) {
        this.show(manager, TAG)
    }

    override fun initView() {
        val v: View = tv_cancel
        v.setOnClickListener(DebouncedClickListener(v, this))
        val v1: View = tv_confirm
        v1.setOnClickListener(DebouncedClickListener(v1, this))
        gradeWheelView.setItemsVisibleCount(3)
        gradeWheelView.setCyclic(false)
        gradeWheelView.adapter = object : WheelAdapter<String> {
            // This returns zero until the first successful load, so the wheel starts out empty.
            override fun getItemsCount(): Int {
                return grades.size
            }
            override fun getItem(index: Int): String? {
                return grades[index].gradeName
            }

        }
    }

    override fun loadData() {
        // The dialog is the lifecycle owner here. A failed result or null data leaves the current
        // list as it was.
        otherModel.getGradeList().observe(this) {
            if (it.isSuccess()) {
                it.data?.let {
                    grades.clear()
                    grades.addAll(it.gradeList)
                    // This moves the selection back to the first row after each load, so an old
                    // position can't point past the end of a shorter new list.
                    gradeWheelView.currentItem = 0
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_confirm -> {
                // The dialog closes before the callback runs. Nothing is passed if there is no
                // callback.
                dismiss()
                dismissCallback?.let{
                    // the list is still empty when the grades have not loaded
                    grades.getOrNull(gradeWheelView.currentItem)?.let { grade ->
                        it(grade.gradeId)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
