/*
 * Shows three pages of HomeWorksDataFragment, built with the arguments "1", "2" and "3", in a
 * ViewPager2 linked to a TabLayout. The activity registers with RxBus in initViews and unregisters
 * in onDestroy. An "update_network_status" event reveals a no-network panel. The retry button
 * hides that panel and rebuilds the pager, but only when the network is available. Each rebuild
 * makes new fragments, a new adapter and a new tab mediator.
 */
package com.fennevex.valreto.ui.activity

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.util.NetworkHelper
import app.util.ToolbarHelper
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.ui.fragment.HomeWorksDataFragment

class HomeWorksActivity : BaseActivity() {

    private val fragments = mutableListOf<Fragment>()
    private val tabTitleResIds = arrayOf(
        R.string.check_in_works, R.string.trophy_works, R.string.one_word_practice
    )
    private var tabLayoutMediator: TabLayoutMediator? = null

    override fun getLayoutId(): Int = R.layout.activity_portfolio

    override fun initViews() {
        RxBus.get().register(this)
        ToolbarHelper.applyTitleRes(this, R.string.works_wall)
        setupViewPager()
    }

    override fun setupListeners() {
        val btnRetry = findViewById<MaterialButton>(R.id.btn_retry)
        btnRetry.setOnClickListener {
            // While there is still no network, the click does nothing, so the no-network panel
            // stays visible.
            if (!NetworkHelper.isNetworkAvailable(this)) return@setOnClickListener
            val layoutNoNetwork = findViewById<ConstraintLayout>(R.id.layout_no_network)
            layoutNoNetwork.visibility = View.GONE
            setupViewPager()
        }
    }

    private fun setupViewPager() {
        fragments.clear()
        fragments.add(HomeWorksDataFragment("1"))
        fragments.add(HomeWorksDataFragment("2"))
        fragments.add(HomeWorksDataFragment("3"))
        val viewPager = findViewById<ViewPager2>(R.id.viewPager2)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size
            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        val viewPager2 = findViewById<ViewPager2>(R.id.viewPager2)
        // Two pages are kept on each side of the current one, so all three pages stay alive.
        viewPager2.offscreenPageLimit = 2

        // The earlier mediator is detached before a new one is attached to the same TabLayout, so
        // that repeated retries leave only one mediator linking tabs to pages.
        tabLayoutMediator?.detach()
        tabLayoutMediator = TabLayoutMediator(
            findViewById(R.id.tabLayout),
            findViewById(R.id.viewPager2),
            true,
            TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
                tab.setText(tabTitleResIds[position])
            }
        ).apply { attach() }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    /**
     * This runs on the main thread whatever the payload is. It only shows the panel and leaves the
     * pager as it is.
     */
    @Subscribe(tags = [Tag("update_network_status")], thread = EventThread.MAIN_THREAD)
    fun updateNetworkStatus(obj: Any?) {
        val layoutNoNetwork = findViewById<ConstraintLayout>(R.id.layout_no_network)
        layoutNoNetwork.visibility = View.VISIBLE
    }
}
