/*
 * Portfolio screen that shows three fragment pages in a ViewPager2 with matching tabs, plus a
 * no-network panel driven by an RxBus event. The activity registers with RxBus in initViews and
 * unregisters in onDestroy. Between those calls, an update_network_status event shows the panel.
 * The retry button hides the panel only when the network is available, and then rebuilds the pager
 * from fresh fragments.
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
import com.fennevex.valreto.ui.fragment.MyWorkFragment
import com.fennevex.valreto.ui.fragment.OneWordPracticeFragment
import com.fennevex.valreto.ui.fragment.WallWorkFragment

class PortfolioActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_portfolio
    private val fragments = mutableListOf<Fragment>()
    /**
     * The order must match fragments in initViewPager: index 0 titles MyWorkFragment, 1 titles
     * WallWorkFragment and 2 titles OneWordPracticeFragment.
     */
    private val tabTitles = arrayOf(R.string.my_work, R.string.wall_work, R.string.one_word_practice)
    private var tabLayoutMediator: TabLayoutMediator? = null

    override fun initViews() {
        RxBus.get().register(this)
        ToolbarHelper.applyTitleRes(this, R.string.portfolio)
        initViewPager()
    }

    override fun setupListeners() {

        findViewById<MaterialButton>(R.id.btn_retry).setOnClickListener {
            // 检查网络
            if (!NetworkHelper.isNetworkAvailable(this@PortfolioActivity)) return@setOnClickListener
            findViewById<ConstraintLayout>(R.id.layout_no_network).visibility = View.GONE
            // 重新初始化控件
            initViewPager()

        }
    }


    private fun initViewPager() {
        // Clearing first keeps the list at exactly three entries on every rebuild.
        fragments.run {
            clear()
            add(MyWorkFragment())
            add(WallWorkFragment())
            add(OneWordPracticeFragment())
        }

        // A new adapter is set on each rebuild so the pager shows the new fragment instances;
        // createFragment returns the stored fragments instead of building new ones.
        findViewById<ViewPager2>(R.id.viewPager2).adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return fragments.size
            }
        }

        // With three pages, a limit of two on each side keeps every page alive from any position.
        findViewById<ViewPager2>(R.id.viewPager2).offscreenPageLimit = 2
        // The previous mediator is detached before the new one attaches, so only one mediator
        // links the tabs and the pager.
        tabLayoutMediator?.detach()
        tabLayoutMediator = TabLayoutMediator(findViewById(R.id.tabLayout), findViewById(R.id.viewPager2), true, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.setText(tabTitles[position])
            }

        }).apply { attach() }
    }


    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }


    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("update_network_status")])
    fun updateNetworkStatus(any: Any) {
        // The payload is unused; receiving this tag only shows the panel, and the retry button
        // hides it again.
        findViewById<ConstraintLayout>(R.id.layout_no_network).visibility = View.VISIBLE
    }

}
