/*
 * Takes the user through a two-step profile form: a nickname first, then a grade chosen on a
 * wheel, after which MainActivity opens. Both steps submit through UserViewModel and share one
 * update-state observer. The nicknameStep flag, set just before each request, tells that observer
 * which step succeeded. When the nickname succeeds, the panels switch to the grade step and the
 * cached user's name is updated. When the grade succeeds, the cached user's grade is updated and
 * MainActivity starts. Grade options come from OtherViewModel into gradeList, which the wheel
 * adapter reads directly.
 */
package com.fennevex.valreto.ui.activity

import android.content.Intent
import android.text.InputFilter
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import app.ui.dialog.LoadingDialog
import app.util.AppHelper
import app.util.DebouncedClickListener
import app.util.ToastHelper
import app.util.UserSession
import app.util.ViewClickListener
import com.contrarywind.view.WheelView
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.GradeBean
import com.fennevex.valreto.viewmodels.OtherViewModel
import com.fennevex.valreto.viewmodels.UserViewModel
import com.fennevex.valreto.views.ClearEditText
import com.contrarywind.adapter.WheelAdapter

// 完善信息界面
class ImproveUserInfoActivity : BaseActivity(), ViewClickListener {

    /**
     * True after a nickname submit and false after a grade submit. The shared observer uses it to
     * choose its success branch.
     */
    private var nicknameStep = true

    /**
     * The wheel's backing data. The wheel's currentItem is used as an index into this list.
     */
    private val gradeList = mutableListOf<GradeBean>()

    private val userViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }
    private val otherModel by lazy { ViewModelProvider(this).get(OtherViewModel::class.java) }

    override fun getLayoutId(): Int = R.layout.activity_improve_user_info

    override fun initViews() {
        // With a non-empty phone in the session, the screen opens directly on the grade step.
        if (UserSession.phone.isNotEmpty()) {
            val layoutNickname = findViewById<LinearLayout>(R.id.ll_nickname)
            layoutNickname.visibility = View.GONE
            val layoutGrade = findViewById<LinearLayout>(R.id.ll_grade)
            layoutGrade.visibility = View.VISIBLE
        }
        val ivBack = findViewById<AppCompatImageView>(R.id.iv_toolbar_back)
        ivBack.setOnClickListener(DebouncedClickListener(ivBack, this))
        val btnNext = findViewById<MaterialButton>(R.id.btnNext)
        btnNext.setOnClickListener(DebouncedClickListener(btnNext, this))
        val btnComplete = findViewById<MaterialButton>(R.id.btnComplete)
        btnComplete.setOnClickListener(DebouncedClickListener(btnComplete, this))
        // reject the input once the combined length would exceed 32
        val nicknameFilter = InputFilter { source, _, _, dest, _, _ ->
            if (AppHelper.getByteLength(dest.toString(), true) + AppHelper.getByteLength(source.toString(), true) > 32) "" else null
        }
        val editNickname = findViewById<ClearEditText>(R.id.et_nickname)
        // This replaces any existing filters. Returning "" drops the whole insertion rather than
        // trimming it. For example, a field measuring 30 plus a paste measuring 3 gives 33, so all
        // three are rejected. The whole dest is measured, including any selected text being
        // replaced.
        editNickname.filters = arrayOf(nicknameFilter)
        findViewById<WheelView>(R.id.gradeWheelView).setItemsVisibleCount(3)
        findViewById<WheelView>(R.id.gradeWheelView).setCyclic(false)
        findViewById<WheelView>(R.id.gradeWheelView)
            .setAdapter(object : WheelAdapter<String> {
                // The count and items are read live, so the wheel reflects whatever the list holds
                // after each reload.
                override fun getItemsCount(): Int = gradeList.size
                override fun getItem(index: Int): String = gradeList[index].gradeName
            })
    }

    override fun setupListeners() {
        // Only a successful result with non-null data replaces the list. Failures leave the
        // previous grades in place.
        otherModel.getGradeList().observe(this) { resource ->
            if (resource.isSuccess) {
                val content = resource.data
                if (content != null) {
                    gradeList.clear()
                    gradeList.addAll(content.gradeList)
                    // This moves the wheel back to the first entry so its index is valid for the
                    // new list.
                    findViewById<WheelView>(R.id.gradeWheelView).currentItem = 0
                }
            }
        }
        // Loading shows the dialog, and both success and error dismiss it. An error shows nothing
        // else.
        userViewModel.getUpdateState().observe(this) { resource ->
            if (resource.isLoading) LoadingDialog.show(this)
            else if (resource.isSuccess) {
                LoadingDialog.dismiss()
                if (nicknameStep) {
                    val layoutNickname = findViewById<LinearLayout>(R.id.ll_nickname)
                    layoutNickname.visibility = View.GONE
                    val layoutGrade = findViewById<LinearLayout>(R.id.ll_grade)
                    layoutGrade.visibility = View.VISIBLE
                    // Without a cached user, the panels have already switched, but no name is
                    // stored locally.
                    val user = UserSession.currentUser ?: return@observe
                    val editNickname = findViewById<ClearEditText>(R.id.et_nickname)
                    // The name is read from the field when the response arrives, not copied from
                    // the request.
                    user.name = editNickname.text.toString().trim()
                    UserSession.currentUser = user
                } else {
                    val user = UserSession.currentUser
                    if (user != null) {
                        // The grade comes from the wheel position at response time, indexed into
                        // gradeList.
                        user.gradeId = gradeList[findViewById<WheelView>(R.id.gradeWheelView).currentItem].gradeId
                        user.gradeName =  gradeList[findViewById<WheelView>(R.id.gradeWheelView).currentItem].gradeName
                        UserSession.currentUser = user
                    }
                    // This runs even when there is no cached user to update.
                    navigateToMain()
                }
            } else if (resource.isError) LoadingDialog.dismiss()
        }
    }

    /**
     * Back never returns to a previous screen. It always opens MainActivity.
     */
    override fun onBackPressed() {
        navigateToMain()
    }

    /**
     * Calling finish removes this form from the back stack once MainActivity starts.
     */
    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun submitNickname() {
        val editNickname = findViewById<ClearEditText>(R.id.et_nickname)
        val nickname = editNickname.text.toString()
        // A nickname made only of whitespace gets a toast. Otherwise the trimmed text is sent.
        if (nickname.trim().isEmpty()) {
            ToastHelper.showResource(R.string.enter_nickname_tip)
            return
        }
        // The flag must be set before the request so the observer takes the nickname branch.
        nicknameStep = true
        userViewModel.updateName(findViewById<ClearEditText>(R.id.et_nickname).text.toString().trim())
    }

    private fun submitGrade() {
        // With no grades loaded, the click is ignored, which avoids indexing an empty list.
        if (gradeList.isEmpty()) return
        nicknameStep = false
        userViewModel.updateGrade(gradeList[findViewById<WheelView>(R.id.gradeWheelView).currentItem].gradeId)
    }

    /**
     * These clicks arrive through DebouncedClickListener. A null view or an unknown id does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_toolbar_back -> onBackPressed()
            R.id.btnNext -> submitNickname()
            R.id.btnComplete -> submitGrade()
        }
    }
}
