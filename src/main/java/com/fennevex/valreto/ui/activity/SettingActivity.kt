/*
 * Runs the settings screen and sends its row and button taps to actions: agreement pages, password
 * and language screens, cache clearing, the update check, logout and account deletion. initViews
 * wraps each row and button it finds in DebouncedClickListener, which calls back into onClick, and
 * onClick picks the action by view id. setupListeners starts the password-status and version
 * requests and observes the logout state. The version result is stored in versionBean for the
 * update row. The three confirm dialogs are each built on first use and then reused. Both logout
 * paths end the session, post refresh_course on RxBus and finish the screen.
 */
package com.fennevex.valreto.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.cache.store.PenCacheManager
import app.load.state.RequestState
import app.ui.dialog.LoadingDialog
import app.util.AppHelper
import app.util.DebouncedClickListener
import app.util.FileUtils
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.PasswordBean
import com.fennevex.valreto.model.VersionBean
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.ui.dialog.AppUpdateDialog
import com.fennevex.valreto.viewmodels.OtherViewModel
import com.fennevex.valreto.viewmodels.UserViewModel
import com.fennevex.valreto.views.CommDialog

class SettingActivity : BaseActivity(), ViewClickListener {

    /**
     * The view models are created on first access through ViewModelProvider, so they are scoped to
     * this activity and survive configuration changes.
     */
    private val otherModelLazy = lazy {
        ViewModelProvider(this).get(OtherViewModel::class.java)
    }
    private val userViewModelLazy = lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    val otherModel: OtherViewModel by otherModelLazy
    val userViewModel: UserViewModel by userViewModelLazy
    /**
     * Each dialog field stays null until its show method first runs, and that built dialog is
     * reused for later taps.
     */
    var clearCacheDialog: CommDialog? = null
    var logoutDialog: CommDialog? = null
    /**
     * Null until the version request succeeds with data, so the update row reports no update until
     * then.
     */
    var versionBean: VersionBean? = null
    var deleteAccountDialog: CommDialog? = null

    /**
     * Registered as a property initializer so it exists before the activity starts, as
     * registerForActivityResult requires. Only RESULT_OK flips the label to the password-set text,
     * so a cancelled password screen leaves the label unchanged.
     */
    private val passwordLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            findViewById<AppCompatTextView>(R.id.tv_not_set).text = getString(R.string.password_set)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    fun clearUserData(){
        // Must run before UserSession.logout(), since it reads UserSession.userId to pick
        // which user's books to delete.
        ValreToDatabase.getInstance(this).copyBookDao().deleteByUserId(UserSession.userId)
        // Safe-call: if no pen cache is current, only the book rows are deleted.
        PenCacheManager.getManager().currentCache?.clearCache()
    }

    /**
     * Runs before setupListeners touches tv_not_set and red_point. The account section is made
     * visible only for a logged-in user and otherwise keeps its layout visibility.
     */
    @SuppressLint("SetTextI18n")
    override fun initViews() {
        ToolbarHelper.applyTitleRes(this, R.string.setting)
        if (UserSession.isLoggedIn()) {
            findViewById<LinearLayout>(R.id.layout_account)
                .setVisibility(View.VISIBLE)
        }

        findViewById<LinearLayout>(R.id.ll_user_agreement)
            .let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<LinearLayout>(R.id.ll_privacy_policy).let {
            it.setOnClickListener(DebouncedClickListener(it, this))
        }
        findViewById<LinearLayout>(R.id.ll_login_password).let {
            it.setOnClickListener(DebouncedClickListener(it, this))
        }
        findViewById<LinearLayout>(R.id.ll_language_setting).let {
            it.setOnClickListener(DebouncedClickListener(it, this))
        }
        findViewById<LinearLayout>(R.id.ll_clear_cache).let {
            it.setOnClickListener(DebouncedClickListener(it, this))
        }
        findViewById<LinearLayout>(R.id.ll_check_update).let {
            it.setOnClickListener(DebouncedClickListener(it, this))
        }

        findViewById<MaterialButton>(R.id.btn_logout).let {
            it.setOnClickListener(DebouncedClickListener(it, this))
        }

        findViewById<MaterialButton>(R.id.btn_del_account).let {
            it.setOnClickListener(DebouncedClickListener(it, this))
        }

        // Measures the cache once on open. After that it is measured again only after a clear.
        updateCacheSize()
        // Prefixes the version name, so "1.2.3" is shown as "V1.2.3".
        findViewById<AppCompatTextView>(R.id.tv_version).text = "V" + AppHelper.getVersionName(this)
    }

    override fun setupListeners() {

        // Asks for the password status only when logged in. Without a session, tv_not_set keeps
        // its layout text.
        if (UserSession.isLoggedIn()) {
            userViewModel.getPassword().observe(
                this, Observer { resource: RequestState<PasswordBean?> ->
                    if (resource.isSuccess) {
                        val passwordBean = resource.data
                        if (passwordBean != null) {
                            // A passwd of 0 means no password is set, and any other value shows
                            // the password-set text. A success with null data leaves the label
                            // unchanged.
                            if (passwordBean.passwd == 0) {
                                findViewById<AppCompatTextView>(R.id.tv_not_set).text = getString(R.string.not_set)
                            } else {
                                findViewById<AppCompatTextView>(R.id.tv_not_set).text = getString(R.string.password_set)
                            }
                        }
                    } else if (resource.isError) {
                    }
                }
            )
        }
        // Sends the current version name, or an empty string when none is available. The red dot
        // appears only when new is 1 and is never hidden again on this screen.
        otherModel.getVersion(AppHelper.getVersionName(this).orEmpty()).observe(
            this, Observer { resource: RequestState<VersionBean?> ->
                if (resource.isSuccess) {
                    val versionBean = resource.data
                    if (versionBean != null) {
                        this.versionBean = versionBean
                        if (versionBean.new == 1) {
                            findViewById<View>(R.id.red_point).setVisibility(View.VISIBLE)
                        }
                    }
                }
            }
        )
        // A success carrying data comes from the request started by logout() in the
        // delete-account dialog. It wipes this user's local data, ends the session, tells
        // listeners on "refresh_course" to reload, and closes the screen.
        userViewModel.getLogoutState().observe(
            this, Observer { voidResource: RequestState<*> ->
                if (voidResource.isLoading) {
                    // Every state the logout request reaches shows or dismisses the shared loading
                    // dialog. An error only dismisses it and leaves the session and screen in
                    // place.
                    LoadingDialog.show(this)
                } else if (voidResource.isSuccess) {
                    LoadingDialog.dismiss()
                    if (voidResource.data != null) {
                        clearUserData()
                        UserSession.logout()
                        RxBus.get().post("refresh_course", this)
                        finish()
                    }
                } else if (voidResource.isError) {
                    LoadingDialog.dismiss()
                }
            }
        )
    }

    /**
     * On confirm, the dialog is dismissed first, then both cache directories are emptied and the
     * size label is measured again. This whole block, including the internal cacheDir clear, runs
     * only when externalCacheDir is non-null.
     */
    private fun showClearCacheDialog() {
        if (clearCacheDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.clear_cache))
            builder.setMessage(getString(R.string.dialog_clear_cache_tip))
            builder.setTipImageRes(R.mipmap.ic_dialog_clear_cache)
            builder.setLeftButton(getString(R.string.comm_dialog_btn_cancel), CancelClearCacheListener())
            builder.setRightButton(getString(R.string.comm_dialog_btn_ok),
                    DialogInterface.OnClickListener { dialog, which ->

                        dialog.dismiss()
                        externalCacheDir?.let {
                            FileUtils.deleteContents(it)
                            FileUtils.deleteContents(cacheDir)
                            updateCacheSize()
                        }
                    })
            clearCacheDialog = builder.build()
        }
        clearCacheDialog?.showDialog(getSupportFragmentManager())
    }

    /**
     * Adds the byte sizes of the external and internal cache folders and shows the sum as
     * formatted text. It is called on open and after each clear.
     */
    private fun updateCacheSize() {
        val cacheSize =
            FileUtils.getFolderSize(externalCacheDir) + FileUtils.getFolderSize(cacheDir)
        findViewById<AppCompatTextView>(R.id.tv_cache_size).text = FileUtils.formatFileSize(cacheSize)
    }

    /**
     * Confirming only starts userViewModel.logout(). The loading dialog, data wipe, session end
     * and finish all come from the logout-state observer in setupListeners once a success with
     * data arrives.
     */
    private fun showDeleteAccountDialog() {
        if (deleteAccountDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.dialog_common_title))
            builder.setMessage(getString(R.string.dialog_delete_account_tips) + "\n")
            builder.setLeftButton(
                    getString(R.string.comm_dialog_btn_cancel),
                    CancelDeleteAccountListener()
                )
            builder.setRightButton(getString(R.string.account_delete_right_btn),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        userViewModel.logout()
                    })
            deleteAccountDialog = builder.build()
        }
        if (deleteAccountDialog != null) {
            deleteAccountDialog!!.showDialog(getSupportFragmentManager())
        }
    }

    /**
     * Unlike account deletion, confirming here ends the session locally with no request and no
     * clearUserData. Stored books and the pen cache are kept, then listeners are told to refresh
     * and the screen closes.
     */
    private fun showLogoutDialog() {
        if (logoutDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.dialog_common_title))
            builder.setMessage(getString(R.string.logout_tip))
            builder.setTipImageRes(R.mipmap.ic_dialog_logout)
            builder.setLeftButton(getString(R.string.comm_dialog_btn_cancel), CancelLogoutListener())
            builder.setRightButton(getString(R.string.comm_dialog_btn_ok),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        UserSession.logout()
                        // Posts this activity as the event under the refresh_course tag.
                        RxBus.get().post("refresh_course", this)
                        finish()
                    })
            logoutDialog = builder.build()
        }
        logoutDialog?.showDialog(getSupportFragmentManager())
    }

    /**
     * Dispatches by view id. A null view matches no branch and is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_user_agreement -> {
                // The page title is the string resource with its curly quotation marks removed.
                WebviewActivity.start(
                    this, "https://docs.example/privacy/user_agreement.html",
                    getString(R.string.login_protocol_tip1).replace("“", "").replace(
                        "”", ""
                    )
                )
            }

            R.id.ll_privacy_policy -> {
                WebviewActivity.start(
                    this, "https://docs.example/privacy/privacy_policy.html",
                    getString(R.string.login_protocol_tip2).replace("“", "").replace(
                        "”", ""
                    )
                )
            }

            R.id.ll_login_password -> {
                // Without a session the login screen opens instead. Otherwise the password screen
                // starts through passwordLauncher with argument 1, so its result can update the
                // label.
                if (!UserSession.isLoggedIn()) {
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    passwordLauncher.launch(
                        SetPasswordActivity.newIntent(this, 1)
                    )
                }
            }

            R.id.ll_language_setting -> {
                startActivity(Intent(this, LanguageSettingActivity::class.java))
            }

            R.id.ll_clear_cache -> {
                showClearCacheDialog()
            }

            R.id.ll_check_update -> {
                // Copied to a local val so the null check smart-casts, since the property is a
                // mutable var.
                val versionBean = versionBean
                // Shows the no-update toast if the version request has not yet returned data or
                // reported new other than 1. Only new == 1 opens the update dialog with the stored
                // result.
                if (versionBean == null || versionBean.new != 1) {
                    ToastHelper.showResource(R.string.check_update_no)
                    return
                }
                val updateDialog = AppUpdateDialog(versionBean)
                updateDialog.showIn(getSupportFragmentManager())
            }

            R.id.btn_logout -> {
                showLogoutDialog()
            }

            R.id.btn_del_account -> {
                showDeleteAccountDialog()
            }
        }
    }
}
