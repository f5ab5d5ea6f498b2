/*
 * Shows the profile tab, switching between a logged-in header built from UserSession.currentUser
 * and a logged-out header with placeholders, and sends taps on its rows to other activities.
 * initView registers the fragment on RxBus and gives each clickable view a debounced listener that
 * leads into onClick. loadData observes the UserViewModel user-info state and, when logged in,
 * starts a fetch. A successful fetch merges the returned fields into the session user, then
 * redraws the header and the four counters. onResume redraws from the session alone, a
 * "refresh_course" bus event starts another fetch, and onDestroy undoes the bus registration made
 * in initView.
 */
package com.fennevex.valreto.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ui.dialog.LoadingDialog
import app.util.DateUtils
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.UserSession
import app.util.ViewClickListener
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseFragment
import com.fennevex.valreto.ui.activity.LoginActivity
import com.fennevex.valreto.ui.activity.PortfolioActivity
import com.fennevex.valreto.ui.activity.SetClassTimeActivity
import com.fennevex.valreto.ui.activity.SettingActivity
import com.fennevex.valreto.ui.activity.SmartPenActivity
import com.fennevex.valreto.ui.activity.StudyRecordActivity
import com.fennevex.valreto.ui.activity.StudyReportActivity
import com.fennevex.valreto.ui.activity.UserInfoActivity
import com.fennevex.valreto.ui.activity.WeChatOfficialAccountActivity
import com.fennevex.valreto.viewmodels.UserViewModel
import kotlinx.android.synthetic.main.frag_mine.*

class MineFragment : BaseFragment(), ViewClickListener {
    override fun getLayoutId() = R.layout.frag_mine

    // Created on first use and scoped to this fragment through ViewModelProvider(this), so later
    // fetches reuse the same view model and the state observed in loadData.
    private val userViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }

    override fun initView() {
        // This registration is what lets refreshCourse receive "refresh_course" events; it is
        // paired with the unregister in onDestroy.
        RxBus.get().register(this)

        // Each view gets its own DebouncedClickListener that hands the tap to this fragment, so
        // onClick dispatches by view id; a new clickable view needs both a line here and a branch
        // there.
        requireView().findViewById<View>(R.id.iv_setting).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        requireView().findViewById<View>(R.id.iv_avatar).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        requireView().findViewById<View>(R.id.ll_user_info).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        requireView().findViewById<View>(R.id.ll_edit_user_info).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        requireView().findViewById<View>(R.id.ll_study_report).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        requireView().findViewById<View>(R.id.ll_study_record).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        requireView().findViewById<View>(R.id.ll_portfolio).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        requireView().findViewById<View>(R.id.ll_smart_pen).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        requireView().findViewById<View>(R.id.ll_class_time).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        requireView().findViewById<View>(R.id.ll_wechat).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
    }

    override fun loadData() {
        // The dialog opened in the loading branch is dismissed in both the success and the error
        // branch, before any data is checked.
        userViewModel.getUserInfoState().observe(
            this, Observer {
                if (it.isLoading()) {
                    LoadingDialog.show(requireContext())
                } else if (it.isSuccess()) {
                    LoadingDialog.dismiss()
                    val data = it.data
                    // Fields are merged only when both the response data and a session user exist;
                    // if either is null, nothing on screen changes. Head and name are copied only
                    // when non-empty, so an empty value keeps the stored one, while birthday,
                    // gender and grade are overwritten as received.
                    if (data != null) {
                        var userInfo = UserSession.currentUser
                        if (userInfo != null) {
                            if (data.head.isNotEmpty()) {
                                userInfo.head = data.head
                            }
                            if (data.name.isNotEmpty()) {
                                userInfo.name = data.name
                            }
                            userInfo.birthday = data.birthday
                            userInfo.gender = data.gender
                            userInfo.gradeId = data.gradeId
                            userInfo.gradeName = data.gradeName
                            // The user is written back to the session because refreshLoggedInView
                            // reads from UserSession, not from the response.
                            UserSession.currentUser = userInfo

                            refreshLoggedInView()

                            // Counters come straight from the response and are not stored in the
                            // session, so a later onResume redraw leaves them at whatever the last
                            // fetch set.
                            tv_calligraphy_time.text = String.format(getString(R.string.n_time), data.practiseNum)
                            tv_star_num.text = String.format(getString(R.string.n_time), data.starNum)
                            tv_clock_in.text = String.format(getString(R.string.n_time), data.punchNum)
                            tv_trophy.text = String.format(getString(R.string.n_time), data.trophyNum)
                        }
                    }
                } else if (it.isError()) {
                    LoadingDialog.dismiss()
                }
            }
        )
        // Logged-out users skip the fetch; onResume fills the screen through showLoggedOutUi
        // instead.
        if (UserSession.isLoggedIn()) {
            userViewModel.fetchUserInfo()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshLoggedInView() {
        val userEntity = UserSession.currentUser
        val genderCode = userEntity?.gender
        // Gender code 2 selects the female default and every other value, null included, the male
        // one. In the other branch the avatar URL is passed as the image source.
        if (UserSession.getHead().isNullOrEmpty()) {
            // Without an avatar image, show the gender's default avatar
            val defaultAvatar = when (genderCode) {
                2 -> R.drawable.ic_avatar_default_female
                else -> R.drawable.ic_avatar_default_male
            }
            // The same default drawable serves as both placeholder and image source.
            ImageLoader.loadPlaceholder(
                requireContext(), defaultAvatar, defaultAvatar, requireView().findViewById<AppCompatImageView>(R.id.iv_avatar)
            )
        } else {
            // The generic default avatar stands in while the avatar URL loads.
            ImageLoader.loadPlaceholder(
                requireContext(), R.drawable.ic_avatar_default, UserSession.getHead(), requireView().findViewById<AppCompatImageView>(R.id.iv_avatar)
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_login_mine_tip).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.layout_sex).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_edit_user_info).visibility = View.VISIBLE

        // The nickname field shows the session phone number, or the nickname_default string when
        // the phone is empty.
        if (UserSession.phone.isEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_nick_name).setText(R.string.nickname_default)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_nick_name).text = UserSession.phone
        }

        // Codes 0 and 1 get the male background and blue text and 2 the female background and pink
        // text; any other value, null included, leaves the badge's earlier background and color
        // unchanged, unlike the avatar choice above where those fall to male.
        if (genderCode == 0 || genderCode == 1) {
            requireView().findViewById<FrameLayout>(R.id.layout_sex).setBackgroundResource(R.drawable.ic_male_bg)
            requireView().findViewById<AppCompatTextView>(R.id.tv_sex).setTextColor(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.color5AA7F9)))
        } else if (genderCode == 2) {
            requireView().findViewById<FrameLayout>(R.id.layout_sex).setBackgroundResource(R.drawable.ic_female_bg)
            requireView().findViewById<AppCompatTextView>(R.id.tv_sex).setTextColor(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorFF9DC6)))
        }

        val birthday = UserSession.currentUser?.birthday
        // The multiplication happens after toLong, so it cannot overflow Int: for example
        // 946684800 seconds becomes 946684800000 milliseconds passed to DateUtils.getAge.
        if (birthday != null) {
            // birthday is stored in seconds
            requireView().findViewById<AppCompatTextView>(R.id.tv_sex).text = "${DateUtils.getAge(birthday.toLong() * 1000)}${getString(R.string.year_old)}"
        } else {
            // Without a birthday the age text reads 0 followed by the year_old string.
            requireView().findViewById<AppCompatTextView>(R.id.tv_sex).text = "${0}${getString(R.string.year_old)}"
        }
    }

    // Rows that need an account send a logged-out user to LoginActivity instead. Settings, WeChat
    // and ll_edit_user_info open without the check, and showLoggedOutUi hides ll_edit_user_info.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_setting -> startActivity(Intent(context, SettingActivity::class.java))
            R.id.ll_wechat -> startActivity(Intent(context, WeChatOfficialAccountActivity::class.java))
            R.id.ll_user_info, R.id.iv_avatar -> {
                if (!UserSession.isLoggedIn()) {
                    startActivity(Intent(context, LoginActivity::class.java))
                } else {
                    startActivity(Intent(context, UserInfoActivity::class.java))
                }
            }
            R.id.ll_edit_user_info -> startActivity(Intent(context, UserInfoActivity::class.java))
            R.id.ll_study_report -> {
                if (!UserSession.isLoggedIn()) {
                    startActivity(Intent(context, LoginActivity::class.java))
                } else {
                    startActivity(Intent(context, StudyReportActivity::class.java))
                }
            }
            R.id.ll_study_record -> {
                if (!UserSession.isLoggedIn()) {
                    startActivity(Intent(context, LoginActivity::class.java))
                } else {
                    startActivity(Intent(context, StudyRecordActivity::class.java))
                }
            }
            R.id.ll_portfolio -> {
                if (!UserSession.isLoggedIn()) {
                    startActivity(Intent(context, LoginActivity::class.java))
                } else {
                    startActivity(Intent(context, PortfolioActivity::class.java))
                }
            }
            R.id.ll_smart_pen -> {
                if (!UserSession.isLoggedIn()) {
                    startActivity(Intent(context, LoginActivity::class.java))
                } else {
                    startActivity(Intent(context, SmartPenActivity::class.java))
                }
            }
            R.id.ll_class_time -> {
                if (!UserSession.isLoggedIn()) {
                    startActivity(Intent(context, LoginActivity::class.java))
                } else {
                    startActivity(Intent(context, SetClassTimeActivity::class.java))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, RxBus would keep delivering "refresh_course" events to a destroyed
        // fragment.
        RxBus.get().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the tab, so session changes made while away show without a new
        // fetch.
        if (UserSession.isLoggedIn()) {
            refreshLoggedInView()
        } else {
            showLoggedOutUi()
        }
    }


    // Resets the header and counters to their signed-out state. The counters get the zero_time
    // string rather than 0 formatted through n_time.
    private fun showLoggedOutUi() {
        ImageLoader.loadPlaceholder(
            requireContext(), R.drawable.ic_avatar_default, R.drawable.ic_avatar_default, requireView().findViewById<AppCompatImageView>(R.id.iv_avatar)
        )
        requireView().findViewById<AppCompatTextView>(R.id.tv_nick_name).setText(R.string.login_now)

        requireView().findViewById<AppCompatTextView>(R.id.tv_login_mine_tip).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.layout_sex).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_edit_user_info).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tv_calligraphy_time).setText(R.string.zero_time)
        requireView().findViewById<AppCompatTextView>(R.id.tv_star_num).setText(R.string.zero_time)
        requireView().findViewById<AppCompatTextView>(R.id.tv_clock_in).setText(R.string.zero_time)
        requireView().findViewById<AppCompatTextView>(R.id.tv_trophy).setText(R.string.zero_time)
    }

    // RxBus calls this on the main thread for the "refresh_course" tag. The payload is ignored,
    // and only a logged-in user triggers a refetch, whose result arrives through the observer set
    // up in loadData.
    @Subscribe(tags = [Tag("refresh_course")], thread = EventThread.MAIN_THREAD)
    fun refreshCourse(any: Any) {
        if (UserSession.isLoggedIn()) {
            userViewModel.fetchUserInfo()
        }
    }
}
