/*
 * Shows the logged-in user's courses in a paged RecyclerView, plus a card for the course currently
 * being studied, and sends taps to the matching activity. MyCourseViewModel supplies the paged
 * list, its refresh state and each page's network state, while courseViewModel supplies the
 * learning card through LearningObserver. initView wires the views and the RxBus registration, and
 * loadData attaches the observers and starts loading. Swipe-to-refresh, the retry button and the
 * "refresh_course" bus event each restart both loads. The needsRefresh flag, set before a
 * user-triggered reload, decides whether the next loading state shows the swipe spinner or the
 * full-screen loading view.
 */
package com.fennevex.valreto.ui.fragment

import app.load.state.RequestState
import app.util.UserSession
import app.util.ImageLoader
import app.util.NetworkHelper
import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseFragment
import com.fennevex.valreto.model.LearningCourseBean
import com.fennevex.valreto.paging.adapter.MyCourseAdapter
import com.fennevex.valreto.ui.activity.CalligraphyActivity
import com.fennevex.valreto.ui.activity.CourseDetailActivity
import com.fennevex.valreto.ui.activity.CourseStudyActivity
import com.fennevex.valreto.ui.activity.PlayVideoActivity
import com.fennevex.valreto.viewmodels.MyCourseViewModel
import kotlinx.android.synthetic.main.frag_my_course.*

class MyCourseFragment : BaseFragment() {

    private val viewModel by lazy { ViewModelProvider(this).get(MyCourseViewModel::class.java) }

    private val adapter by lazy {
        // The first callback reloads the list through viewModel.refresh(). The second routes a
        // tapped course: showType 2 opens the video player with its URL and thumbnail. Otherwise,
        // learnType 1 opens the course detail screen and any other learnType opens the study
        // screen, both with courseId and a fixed 2.
        MyCourseAdapter({
            viewModel.refresh()
        }, { courseId, learnType, showType, videoUrl, videoThumb ->
            if (showType == 2) {
                PlayVideoActivity.start(requireContext(), videoUrl, videoThumb)
            } else {
                if (learnType == 1) {
                    CourseDetailActivity.run {
                        start(requireContext(), courseId, 2)
                    }
                } else {
                    with(CourseStudyActivity) {
                        start(requireContext(), courseId, 2)
                    }
                }
            }
        })
    }

    private val layoutRes: Int = R.layout.frag_my_course

    override fun onRetry() {
        super.onRetry()
        // Retry goes to the parent so the whole course screen reloads; when the fragment is hosted
        // anywhere else, only the base retry runs.
        if (parentFragment is CourseFragment) {
            (parentFragment as CourseFragment).refreshData()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun loadData() {
        viewModel.apply {
            // Observers are tied to the view lifecycle, so they detach when the view is destroyed
            // and reattach on the next loadData.
            pagedList.observe(viewLifecycleOwner, {
                adapter.submitList(it)
            })
            refreshState.observe(viewLifecycleOwner, {
                // The spinner is cleared on every state change. It is shown again only for a
                // loading state that follows a user-triggered reload, and needsRefresh is reset
                // there so later loads use the status view instead.
                swipeRefreshLayout.isRefreshing = false
                when {
                    it.isLoading -> {
                        if (needsRefresh) {
                            swipeRefreshLayout.isRefreshing = true
                            needsRefresh = false
                        } else {
                            statusView?.showLoading()
                        }
                    }
                    // A data value of true means the list came back empty, so the empty view is
                    // shown; false shows the list.
                    it.isSuccess -> statusView?.run { if (it.data!!) showEmpty() else showContent() }
                    it.isError -> statusView?.showError()
                }
            })
            networkState.observe(viewLifecycleOwner, {
                adapter.setLoadState(it)
            })
            // Both the limit update and the learning-course load run only for a logged-in user;
            // otherwise nothing is requested here.
            if (UserSession.isLoggedIn()) {
                updateLimit()
            }
        }

        courseViewModel.apply {
            getLearningCourse().observe(viewLifecycleOwner, LearningObserver(this@MyCourseFragment))
            if (UserSession.isLoggedIn()) {
                loadLearningCourse()
            }
        }
    }

    // Handles the "refresh_course" bus event on the main thread and ignores the payload. It does
    // not set needsRefresh, so the loading state appears in the status view rather than as the
    // swipe spinner.
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("refresh_course")])
    fun refreshCourse(obj: Any?) {
        if (UserSession.isLoggedIn()) {
            viewModel.retry()
            courseViewModel.loadLearningCourse()
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("update_network_status")])
    fun updateNetworkStatus(obj: Any?) {
        // The no-network layout is hidden again only by the retry button, and only once a network
        // is available.
        layout_no_network.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int = layoutRes

    override fun initView() {
        RxBus.get().register(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            // Set before the reload starts so that the resulting loading state drives the swipe
            // spinner.
            needsRefresh = true
            viewModel.retry()
            courseViewModel.loadLearningCourse()
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        statusView = this.multiple_status_view
        btn_retry.setOnClickListener {
            // Without a network the tap does nothing and the no-network layout stays visible.
            if (!NetworkHelper.isNetworkAvailable(requireContext())) return@setOnClickListener
            layout_no_network.visibility = View.GONE
            needsRefresh = true
            viewModel.retry()
            courseViewModel.loadLearningCourse()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Registered in initView, so the views that the handlers touch live as long as the
        // registration.
        RxBus.get().unregister(this)
    }

    class LearningObserver(private val fragment: MyCourseFragment) :
        Observer<RequestState<LearningCourseBean>> {
        /**
         * Loading states match no branch and leave the card as it is, and a success without a
         * learning entry also changes nothing.
         */
        override fun onChanged(result: RequestState<LearningCourseBean>?) {
            when {
                result!!.isSuccess -> {
                    result.data?.learning?.apply {
                        // A null or empty courseId means no course is in progress, so the card is
                        // hidden.
                        if (courseId.isNullOrEmpty()) {
                            fragment.mc_learning.visibility = View.GONE
                        } else {
                            fragment.mc_learning.visibility = View.VISIBLE
                            ImageLoader.loadImage(
                                fragment.requireContext(),
                                practiceImageUrl,
                                fragment.iv_course_video
                            )
                            // Shows the character name in brackets followed by the string
                            // resource, so a charName of "abc" gives "[abc]" plus that text.
                            fragment.tv_char_name.text =
                                "[$charName]${fragment.getString(R.string.literacy_chinese)}"
                            // the card stays unclickable for a moment after a click to ignore repeated taps
                            fragment.mc_learning.setOnClickListener { card ->
                                card.isClickable = false
                                CalligraphyActivity.run {
                                    start(
                                        fragment.requireContext(),
                                        courseId,
                                        charId
                                    )
                                }
                                card.postDelayed({
                                    card.isClickable = true
                                }, 800)
                            }
                        }
                    }
                }
                // An error hides the card instead of leaving earlier content visible.
                result.isError -> fragment.mc_learning.visibility = View.GONE
            }
        }
    }

}
