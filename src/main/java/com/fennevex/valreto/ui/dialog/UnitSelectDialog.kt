/*
 * Lets the user pick one unit of a course from a list, in a window anchored to the bottom-right of
 * the screen. The constructor's unitList is the backing list of a CommonAdapter built in initView.
 * loadData asks CourseViewModel for the course's units and, on success, refills that same list and
 * refreshes the adapter. Tapping a row hands the unit's id and name to unitSelectedCallback and
 * then closes the dialog.
 */
package com.fennevex.valreto.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.load.state.RequestState
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.CommonAdapter
import com.fennevex.valreto.adapter.recycle.MultiItemTypeAdapter
import com.fennevex.valreto.adapter.recycle.ViewHolder
import com.fennevex.valreto.base.RyBaseDialogFragment
import com.fennevex.valreto.model.UnitBean
import com.fennevex.valreto.model.UnitListBean
import com.fennevex.valreto.viewmodels.CourseViewModel
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * @description 选择单元
 * */
class UnitSelectDialog(
    private val courseId: String = "",
    private val currentSelectedPosition: Int = 0,
    private val unitList: MutableList<UnitBean> = mutableListOf(),
    private val unitSelectedCallback: ((String, String) -> Unit)? = null,
) : RyBaseDialogFragment() {

    private var adapter: CommonAdapter<UnitBean>? = null
    /**
     * Created on first use and scoped to this dialog, so the ViewModel lives only as long as the
     * dialog does.
     */
    private val courseViewModel by lazy {
        ViewModelProvider(this).get(CourseViewModel::class.java)
    }
    private var selectedPosition: Int = 0

    override fun getLayoutId() = R.layout.dialog_unit_select

    companion object {
        // Simple name of the companion object's class
        val TAG: String = UnitSelectDialog::class.java.simpleName
    }

    override fun initView() {
        initRecyclerView()
    }

    /**
     * Replaces the base placement with bottom-right gravity, a width that wraps the content, and a
     * height of the screen height minus 70dp. For example, a 2400px screen at density 3 gives 2400
     * - 210 = 2190px.
     */
    override fun centerWindow() {
        val window = dialog?.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.BOTTOM or Gravity.RIGHT
        window?.attributes = layoutParams
        val autoSizeConfig = AutoSizeConfig.getInstance()
        val layoutHeight = autoSizeConfig.screenHeight - AutoSizeUtils.dp2px(context, 70f)
        window?.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            layoutHeight
        )
    }

    override fun loadData() {
        courseViewModel.fetchUnitList(courseId)
            .observe(this, Observer<RequestState<UnitListBean>> {
                if (it.isSuccess) {
                    // The list is cleared only on success, so a failed request leaves the current
                    // rows. Because unitList is the caller's own list object, the caller's list is
                    // replaced too. Null data leaves it empty.
                    unitList.clear()
                    it.data?.let { unitListBean ->
                        unitList.addAll(unitListBean.unitList)
                    }
                    // The adapter holds a reference to unitList, so a full refresh shows the new
                    // rows. The null-safe call skips the refresh if data arrives before
                    // initRecyclerView has built the adapter.
                    adapter?.notifyDataSetChanged()
                }
            })
    }

    fun clearViewCache() {
    }

    fun initRecyclerView() {
        adapter = object : CommonAdapter<UnitBean>(
            requireContext(),
            R.layout.item_unit_select,
            unitList
        ) {
            override fun convert(holder: ViewHolder, unitBean: UnitBean, position: Int) {
                holder.setText(R.id.tv_unit_name, unitBean.unitName)
            }
        }
        adapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                // The unit is read from unitList at the tapped position, so the callback receives
                // the id and name shown in that row.
                selectedPosition = position
                unitSelectedCallback?.invoke(
                    unitList[position].unitId,
                    unitList[position].unitName
                )
                dismiss()
            }

            override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int) =
                false

        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView_unit).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView_unit).adapter = adapter
    }

    fun show(fragmentManager: FragmentManager) {
        // Uses TAG as the fragment tag, so callers can find the dialog with findFragmentByTag.
        show(fragmentManager, TAG)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
