/*
 * Shows a carousel of images for the current user's grade: the adapter starts empty, and loadData
 * fills it with image URLs ordered by their sort value.
 */
package com.fennevex.valreto.ui.fragment

import app.util.ImageLoader
import app.util.UserSession
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.HomeCourseBannerAdapter
import com.fennevex.valreto.base.BaseFragment
import com.youth.banner.Banner

/**
 * 首页：轮播图
 */
class HomeFragment : BaseFragment() {

    /**
     * Assigned in initView, which has to run before loadData touches it.
     */
    private lateinit var banner: Banner<String, HomeCourseBannerAdapter>

    override fun getLayoutId(): Int = R.layout.frag_home

    override fun initView() {
        banner = requireView().findViewById(R.id.banner)
        banner.setAdapter(object : HomeCourseBannerAdapter(mutableListOf()) {
            override fun onBindView(holder: BannerViewHolder, data: String, position: Int, size: Int) {
                ImageLoader.loadImage(holder.itemView.context, data, holder.imageView)
            }
        })
    }

    override fun loadData() {
        // Observed with the view lifecycle, so results stop arriving once the fragment's view is
        // destroyed.
        courseViewModel.fetchUnderstand(UserSession.gradeId.toInt()).observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                // A failed result leaves the banner unchanged. Carousels are sorted by ascending
                // sort before their images are taken, so sorts 3, 1, 2 show in the order 1, 2, 3.
                it.data?.let { understand ->
                    banner.setDatas(understand.carouselArray.sortedBy { carousel -> carousel.sort }.map { carousel -> carousel.image })
                }
            }
        }
    }
}
