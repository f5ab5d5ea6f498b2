package com.fennevex.valreto.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.load.state.RequestState
import app.ui.dialog.LoadingDialog
import app.util.DebouncedClickListener
import app.util.ToastHelper
import app.util.ViewClickListener
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseFragment
import com.fennevex.valreto.paging.adapter.CurrentCourseAdapter
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.ui.activity.CloudClassActivity
import com.fennevex.valreto.ui.activity.InviteActivity
import com.fennevex.valreto.ui.activity.JoinClassActivity
import com.fennevex.valreto.ui.activity.TeachingModeActivity
import com.fennevex.valreto.viewmodels.ClassBeforeViewModel
import com.fennevex.valreto.viewmodels.CourseBeanViewModel
import com.fennevex.valreto.views.InputConfirmDialog

/**
 * Description: 云班课 Fragment
 */
class CloudClassFragment : BaseFragment(), ViewClickListener {


    /**
     * Created lazily, on first access, with this fragment as the ViewModel owner.
     */
    private val courseBeanViewModel: CourseBeanViewModel by lazy {
        ViewModelProvider(this).get(CourseBeanViewModel::class.java)
    }

    private val classBeforeViewModel: ClassBeforeViewModel by lazy {
        ViewModelProvider(this).get(ClassBeforeViewModel::class.java)
    }

    /**
     * Built on first use, so its callbacks only reach the ViewModels once a row or the retry
     * action is used.
     */
    private val adapter: CurrentCourseAdapter by lazy {
        CurrentCourseAdapter(
                retryCallback = {
                    courseBeanViewModel.refresh()
                },
                onItemClickListener = {
                    when (it.classroomStatus) {
                        // classroomStatus 0 opens the invite screen and 1 tries to join; any other
                        // value does nothing on tap.
                        0 -> {
                            InviteActivity.start(requireContext(), it)
                        }
                        1 -> {
                            // A password prompt is shown only when isPasswordExist() returns
                            // exactly 1; otherwise the join goes ahead with an empty password.
                            if (1 == it.isPasswordExist) {
                                showPasswordDialog(it.classroomId)
                            } else {
                                joinClass(it.classroomId, "")
                            }
                        }
                    }

                }
        )
    }


    override fun loadData() {

        courseBeanViewModel.pagedList.observe(requireActivity()) {
            adapter.submitList(it)

        }

        courseBeanViewModel.refreshState.observe(viewLifecycleOwner) {
            // The spinner is stopped on every state change before the state is handled.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            when {
                it.isLoading() -> {
                    // needsRefresh is set only by a pull-to-refresh. The first load after a
                    // pull turns the spinner back on and clears the flag. Later loads go to
                    // statusView instead.
                    if (needsRefresh) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                        needsRefresh = false
                    } else {
                        statusView?.showLoading()
                    }
                }
                it.isSuccess() -> {
                    // On success, data must be non-null or this throws; true means an empty list.
                    if (it.data!!) {
                        statusView?.showEmpty()
                    } else {
                        statusView?.showContent()
                    }
                }
                it.isError() -> {
                    statusView?.showError()
                }

            }

        }
        courseBeanViewModel.networkState.observe(requireActivity(), Observer<RequestState<Boolean?>> {
            adapter.setLoadState(it)
        })
        courseBeanViewModel.loadPage(10)
    }

    /**
     * 设置 RecyclerView
     */
    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    /**
     * 设置 SwipeRefreshLayout
     */
    private fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(
                Color.RED,
                Color.GREEN,
                Color.BLUE
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object :
                SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Set before retry() so that the refreshState observer sees the flag when the
                // result arrives.
                needsRefresh = true
                courseBeanViewModel.retry()
            }
        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.class_quick_start_layout -> {
                TeachingModeActivity.start(requireContext(), actionType = 0)
            }
            R.id.class_scheduled_layout -> {
                TeachingModeActivity.start(requireContext(), actionType = 1)
            }

            R.id.class_join_layout -> {
                startActivity(Intent(requireContext(), JoinClassActivity::class.java))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_cloud_class
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list reloads when the user comes back from the invite, join
        // or class screens.
        courseBeanViewModel.retry()
    }

    override fun initView() {
        val joinLayout = requireView().findViewById<LinearLayout>(R.id.class_join_layout)
        joinLayout.setOnClickListener(DebouncedClickListener(joinLayout, this))
        val quickStartLayout = requireView().findViewById<LinearLayout>(R.id.class_quick_start_layout)
        quickStartLayout.setOnClickListener(DebouncedClickListener(quickStartLayout, this))
        val scheduledLayout = requireView().findViewById<LinearLayout>(R.id.class_scheduled_layout)
        scheduledLayout.setOnClickListener(DebouncedClickListener(scheduledLayout, this))

        setupSwipeRefresh()
        setupRecyclerView()


    }

    fun joinClass(classroomId: String,password:String) {
        // Each call observes a new LiveData from joinClass with this fragment as owner, so
        // repeated joins add separate observers.
        classBeforeViewModel.joinClass(classroomId,password).observe(this) {
            when {
                it.isLoading() -> {
                    LoadingDialog.show(requireContext())
                }
                it.isSuccess() -> {
                    LoadingDialog.dismiss()
                    ValreToDatabase.getInstance(requireContext()).memberInfoDao().clearTable()
                    val classJoinBean = it.data
                    // The result must be non-null; it is stamped with the requested id before
                    // being passed to CloudClassActivity.
                    classJoinBean!!.classroomId = classroomId
                    CloudClassActivity.start(requireContext(), it.data)
                }
                it.isError() -> {
                    LoadingDialog.dismiss()
                }
            }
        }
    }

    private var inputDialog: InputConfirmDialog? = null
    fun showPasswordDialog(classroomId: String) {
        val build = InputConfirmDialog.Builder().run {
            // The dialog stays open on confirm, so an empty entry only shows a toast; a non-empty
            // one dismisses it by hand.
            setDismissOnConfirm(false)
            // Only a numeric keyboard is offered for the password.
            setInputType(InputType.TYPE_CLASS_NUMBER)
            setTexts(
                    title = getText(R.string.enter_class_pwd),
                    tip = "",
                    hint = getText(R.string.enter_class_pwd),
                    inputText = ""
            )
            setInputCallback(object : InputConfirmDialog.InputCallback {
                override fun onInput(input: String) {
                    if (input.isEmpty()) {
                        ToastHelper.showResource(R.string.enter_class_pwd)
                    } else {
                        inputDialog?.dismiss()
                        joinClass(classroomId,input)

                    }

                }
            }, null)
            build()
        }
        // Kept in a field so that the input callback can dismiss this same dialog.
        inputDialog = build
        if (build != null) {
            build.showDialog(childFragmentManager)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
