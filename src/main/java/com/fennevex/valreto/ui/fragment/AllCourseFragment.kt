/*
 * Shows a paged course list in a swipe-to-refresh RecyclerView backed by AllCourseViewModel.
 * loadData connects three LiveData streams: pages go to the adapter, refresh state drives the
 * swipe spinner and statusView, and per-page network state goes to the adapter. The needsRefresh
 * flag is set by a swipe or a retry tap and picks which loading indicator the next loading state
 * shows. An RxBus event shows the no-network layout, which only the retry button hides.
 */
package com.fennevex.valreto.ui.fragment

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.UserSession
import app.util.NetworkHelper
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseFragment
import com.fennevex.valreto.paging.adapter.AllCourseAdapter
import com.fennevex.valreto.ui.activity.CourseDetailActivity
import com.fennevex.valreto.viewmodels.AllCourseViewModel
import kotlinx.android.synthetic.main.frag_all_course.*

class AllCourseFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.frag_all_course

    private val viewModel: AllCourseViewModel by lazy {
        ViewModelProvider(this).get(AllCourseViewModel::class.java)
    }
    private val adapter: AllCourseAdapter by lazy {
        // The first callback lets the adapter ask for a retry; the second opens the detail screen
        // for the tapped course id.
        AllCourseAdapter({
            viewModel.retry()
        }, { id ->
            CourseDetailActivity.start(requireContext(), id, 1)
        })
    }

    override fun loadData() {
        viewModel.pagedList.observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })
        viewModel.refreshState.observe(viewLifecycleOwner, Observer {
            // Cleared first, so every state except a user-started load ends with the spinner
            // hidden.
            swipeRefreshLayout.isRefreshing = false
            when {
                it.isLoading -> {
                    // A swipe or retry shows only the spinner rather than the full loading view,
                    // and the flag is cleared so later loads use statusView.
                    if (needsRefresh) {
                        swipeRefreshLayout.isRefreshing = true
                        needsRefresh = false
                    } else {
                        statusView?.showLoading()
                    }
                }
                it.isSuccess -> {
                    // A true value marks an empty result and shows the empty view.
                    if (it.data!!) {
                        statusView?.showEmpty()
                    } else {
                        statusView?.showContent()
                    }
                }
                it.isError -> {
                    statusView?.showError()
                }
            }
        })
        viewModel.networkState.observe(viewLifecycleOwner, Observer {
            adapter.setLoadState(it)
        })

        // When no user is logged in, observers are attached but no page is requested, so nothing
        // loads.
        if (UserSession.isLoggedIn()) {
            viewModel.setPage()
        }
    }

    @Subscribe(tags = [Tag("update_network_status")], thread = EventThread.MAIN_THREAD)
    fun updateNetworkStatus(msg: Any) {
        // The message is ignored; any event on this tag shows the banner.
        layout_no_network.visibility = View.VISIBLE
    }

    override fun initView() {
        // Paired with the unregister in onDestroyView; events arrive on the main thread because the
        // handler touches views.
        RxBus.get().register(this)

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            needsRefresh = true
            viewModel.refresh()
        }

        // setup recyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)

        recyclerView.adapter = adapter


        btn_retry.setOnClickListener(View.OnClickListener {
            // When offline, the tap does nothing and the banner stays visible.
            if (!NetworkHelper.isNetworkAvailable(requireContext())) {
                return@OnClickListener
            }
            layout_no_network.visibility = View.GONE
            needsRefresh = true
            viewModel.retry()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Registered in initView, so the views that the handlers touch live as long as the
        // registration.
        RxBus.get().unregister(this)
    }
}
