package com.fennevex.valreto.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.UserSession
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseFragment
import com.fennevex.valreto.ui.activity.LoginActivity

/**
 * Description: 课程
 */
class CourseFragment : BaseFragment(),ViewClickListener {
    // Fragment 列表
    private val fragments = mutableListOf<Fragment>()

    // Tab 标题
    private val tabTitles = arrayOf(R.string.my_courses, R.string.all_courses)
    override fun getLayoutId(): Int {
        return R.layout.frag_course
    }

    override fun initView() {
        val loginButton = requireView().findViewById<MaterialButton>(R.id.btn_login)
        loginButton.setOnClickListener(DebouncedClickListener(loginButton, this))
        // Order matters: index 0 is MyCourseFragment and 1 is AllCourseFragment, matching
        // tabTitles and selectAllCourses().
        fragments.add(MyCourseFragment())
        fragments.add(AllCourseFragment())

        requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                // Returns the instances already held in the list rather than building new ones for
                // each position.
                return fragments[position]
            }
        }

        // 配置 TabLayout 和 ViewPager2
        requireView().findViewById<ViewPager2>(R.id.viewPager2).offscreenPageLimit = 2
        TabLayoutMediator(requireView().findViewById(R.id.tabLayout), requireView().findViewById(R.id.viewPager2), true, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                // The tab titles are looked up by pager position, so tabTitles needs an entry for
                // every fragment.
                tab.setText(tabTitles[position])
            }
        }).attach()
    }
    // 定义一个方法来选中第二个 Tab
    fun selectAllCourses() {
        // Index 1 is the all-courses page. This needs the view to exist and initView to have set
        // the adapter.
        requireView().findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(1)
    }
    override fun loadData() {

    }

    // 刷新课程列表
    fun refreshData() {
        RxBus.get().post("refresh_course", this)
    }
    override fun onDestroyView() {
        super.onDestroyView()


    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                startActivity(Intent(context, LoginActivity::class.java))

            }

        }
    }
    /**
     * Login state is checked on every resume, so returning from LoginActivity hides the
     * not-logged-in layout.
     */
    override fun onResume() {
        super.onResume()
        //刷新登录状态
        //未登录时显示未登录布局，否则隐藏
        if (!UserSession.isLoggedIn()) {
            requireView().findViewById<LinearLayout>(R.id.ll_not_login).visibility = View.VISIBLE
            ImageLoader.loadImage(requireContext(),R.mipmap.gif_no_login,requireView().findViewById<AppCompatImageView>(R.id.iv_no_login))

        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_not_login).visibility = View.GONE

        }
    }
}
