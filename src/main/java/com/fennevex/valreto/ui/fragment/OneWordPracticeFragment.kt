/*
 * Shows a two-column grid of homework items from HomeWorkViewModel and opens a practice or details
 * screen when an item is tapped. initView registers the fragment on RxBus and wires the refresh
 * gesture and grid. loadData then observes the paged list, refresh state and network state to
 * drive the spinner, the status view and the end-of-list line. The swipe gesture and the bus
 * subscriber both set needsRefresh before retrying, so the next loading state shows the spinner
 * instead of the loading status.
 */
package com.fennevex.valreto.ui.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import app.util.AppHelper
import app.util.Preference
import app.util.UserSession

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseFragment
import com.fennevex.valreto.paging.adapter.IndexHomeWorkAdapter
import com.fennevex.valreto.ui.activity.OneWordPracticeActivity
import com.fennevex.valreto.ui.activity.WorkDetailsActivity
import com.fennevex.valreto.viewmodels.HomeWorkViewModel
import com.fennevex.valreto.views.GridDividerItemDecoration

import kotlinx.android.synthetic.main.frag_one_word_practice.*

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 描述:首页历史作业
 *
 *
 */
class OneWordPracticeFragment : BaseFragment() {

    private val viewModel by lazy { ViewModelProvider(this).get(HomeWorkViewModel::class.java) }
    private val adapter by lazy {
        IndexHomeWorkAdapter(
            requireContext(),
            "4",
            { viewModel.refresh() },
            false,
            { item ->
                when (item.isLocalData) {
                    // True when charId is exactly "000003", is null, or lacks "000003". The else
                    // branch only runs when charId contains "000003" with more characters after
                    // it, e.g. "0000032" gives substring(6) "2" and type 2.
                    true -> when (item.charId == "000003" || item.charId == null || !item.charId!!.contains("000003")) {
                        true -> {
                            // A null charId becomes empty here, and dropping the last character
                            // builds the preference key, e.g. "A12" reads the entry for "A1".
                            val charId = item.charId.orEmpty().dropLast(1)
                            val currentWordInfo: String by Preference(
                                "preference_name_word_info-${UserSession.userId}-$charId",
                                ""
                            )
                            // The stored entry is comma-separated and indices 0 to 5 are read, so
                            // fewer than six fields (including the empty default) means the tap
                            // opens nothing.
                            val data = currentWordInfo.split(",")
                            if (data.size >= 6) OneWordPracticeActivity.start(
                                requireContext(),
                                data[1],
                                charId,
                                data[0],
                                0,
                                // mtype 1, number, id, name, song yi, shuo yi, jian jie, song shi
                                AppHelper.createHomeworkDetail(1, data[0], charId, data[1], data[2], data[3], data[4], data[5])
                            )
                        }
                        else -> {
                            // The characters after the sixth one hold the numeric type
                            OneWordPracticeActivity.start(
                                requireContext(),
                                "OneWordPractice",
                                "",
                                "",
                                0,
                                AppHelper.createHomeworkDetail(item.charId!!.substring(6, item.charId!!.length).toInt(), "", "", "OneWordPractice")
                            )
                        }
                    }

                    else -> WorkDetailsActivity.start(requireContext(), item)
                }
            },
            onLikeClickListener = { _, _, _ -> }
        )
    }

    override fun getLayoutId(): Int = R.layout.frag_one_word_practice

    override fun initView() {
        RxBus.get().register(this)

        swipeRefreshLayout.setColorSchemeResources(com.fennevex.valreto.R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            // Set before retrying so the refresh that follows shows the spinner.
            needsRefresh = true
            viewModel.retry()
        }
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        // The 36dp divider is converted to pixels so spacing scales with the screen.
        recyclerView.addItemDecoration(
            GridDividerItemDecoration(
                AutoSizeUtils.dp2px(requireContext(), 36f),
                0,
                -1
            )
        )
        recyclerView.adapter = adapter
    }

    override fun loadData() {
        viewModel.pagedList.observe(viewLifecycleOwner, Observer { pagedList ->
            adapter.submitList(pagedList)
        })
        // Every refresh state stops the spinner first; the loading branch may turn it back on.
        viewModel.refreshState.observe(viewLifecycleOwner, Observer { resource ->
            swipeRefreshLayout.isRefreshing = false
            when {
                // The refresh state clears the spinner before this branch, so only a loading state
                // with needsRefresh set leaves it showing.
                resource.isLoading() -> {
                    // A refresh hides the end-of-list line until a page load succeeds with false
                    // data.
                    adapter.showBottomLine(false)
                    when {
                        // A manual or bus-triggered refresh shows the spinner and clears the flag;
                        // other loads show the loading status.
                        needsRefresh -> {
                            swipeRefreshLayout.isRefreshing = true
                            needsRefresh = false
                        }
                        else -> statusView?.showLoading()
                    }
                }
                resource.isSuccess() -> {
                    when {
                        // data must be non-null on success, otherwise the !! throws; a true value
                        // shows the empty state and false shows the content.
                        resource.data!! -> statusView?.showEmpty()
                        else -> statusView?.showContent()
                    }
                }
                resource.isError() -> statusView?.showError()
            }
        })
        // The network state covers page loads: a successful load with false data turns the
        // end-of-list line back on, and every state is passed to the adapter.
        viewModel.networkState.observe(viewLifecycleOwner, Observer { resource ->
            if (resource.isSuccess() && !resource.data!!) adapter.showBottomLine(true)
            adapter.setLoadState(resource)
        })
        // Starts loading with 10 and the same "4" that the adapter was built with; the observers
        // above are registered first so they receive the first states.
        viewModel.updateQuery(10, "4")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView so the bus stops delivering refresh events to
        // this fragment after it is destroyed.
        RxBus.get().unregister(this)
    }

    /**
     * 刷新数据
     */
    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("refresh_course"), Tag("refresh_ui_of_history_homework")]
    )
    /**
     * The event payload is ignored; any post on either tag triggers a retry with the spinner
     * shown.
     */
    fun refreshHomeWorkData(str: Any?) {
        needsRefresh = true
        viewModel.retry()
    }
}
