/*
 * Shows the signed-in user's avatar, name, gender and grade from UserSession and lets each be
 * changed by tapping its row. An avatar goes from camera or gallery to the crop launcher, then is
 * uploaded to OSS, and the uploaded URL is saved with userViewModel.updateHead. Gender, grade and
 * avatar changes all report through getUpdateState. On success the activity fetches the user info
 * again, copies the head, gender and grade fields into UserSession.currentUser and redraws. A name
 * edit returns through editNameLauncher and only redraws. showUserInfo reads UserSession alone, so
 * the screen shows whatever the session holds at that moment.
 */
package com.fennevex.valreto.ui.activity

import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import app.ui.dialog.LoadingDialog
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import app.valreto.config.EndpointConfig
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.oss.FileType
import com.fennevex.valreto.oss.OSSConfig
import com.fennevex.valreto.oss.OssFileManager
import com.fennevex.valreto.oss.UploadBean
import com.fennevex.valreto.ui.dialog.GradeSelectDialog
import com.fennevex.valreto.ui.dialog.SelectPhotoTypeDialog
import com.fennevex.valreto.ui.dialog.SexSelectDialog
import com.fennevex.valreto.utils.ChoosePictureUtil
import com.fennevex.valreto.viewmodels.UserViewModel
import java.io.File

/**
 * 个人信息：头像、昵称、性别、年级
 */
class UserInfoActivity : BaseActivity(), ViewClickListener {

    /**
     * Created lazily on first use, which comes after the activity is attached, from setupListeners
     * or onClick.
     */
    private val userViewModel by lazy { ViewModelProvider(this)[UserViewModel::class.java] }

    /**
     * The launchers are registered as property initialisers so registration happens before the
     * activity starts, as the Activity Result API requires. On RESULT_OK the screen redraws from
     * UserSession without fetching anything; any other result leaves it unchanged.
     */
    private val editNameLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            showUserInfo()
        }
    }

    // 裁剪后的头像上传到OSS
    private val clipLauncher = registerForActivityResult(ChoosePictureUtil.PictureClipResultContract()) { uri ->
        uri?.path?.let { uploadAvatar(it) }
    }

    /**
     * ChoosePictureUtil.takePicture supplies the target URI. When the photo is saved, cropping
     * starts on ChoosePictureUtil.tempUri; if that is null, the flow stops here.
     */
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        if (saved) {
            ChoosePictureUtil.tempUri?.let { clipLauncher.launch(it) }
        }
    }

    /**
     * A cancelled pick yields a null URI and ends the flow without cropping.
     */
    private val localPictureLauncher = registerForActivityResult(ChoosePictureUtil.LocalPictureResultContract()) { uri ->
        uri?.let { clipLauncher.launch(it) }
    }

    override fun getLayoutId(): Int = R.layout.activity_user_info

    override fun initViews() {
        ToolbarHelper.applyTitleRes(this, R.string.user_info)
        // Each row gets a DebouncedClickListener that forwards to this activity's onClick.
        findViewById<LinearLayout>(R.id.ll_avatar).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<LinearLayout>(R.id.ll_name).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<LinearLayout>(R.id.ll_sex).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<LinearLayout>(R.id.ll_grade).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        // The first draw uses only the cached session, with no request.
        showUserInfo()
    }

    /**
     * A successful update does not dismiss the loading dialog: it chains fetchUserInfo, and the
     * user-info observer below dismisses the dialog when that fetch finishes or fails.
     */
    override fun setupListeners() {
        // 性别、年级、头像修改成功后重新获取用户信息
        userViewModel.getUpdateState().observe(this) {
            when {
                it.isLoading -> LoadingDialog.show(this)
                it.isSuccess -> userViewModel.fetchUserInfo()
                it.isError -> LoadingDialog.dismiss()
            }
        }
        userViewModel.getUserInfoState().observe(this) {
            if (it.isSuccess) {
                LoadingDialog.dismiss()
                // The dialog is already dismissed, so success with null data just leaves the
                // screen as it was.
                val data = it.data ?: return@observe
                // Only the avatar, gender and grade fields are copied. With no current user
                // nothing is stored, but showUserInfo still runs against the unchanged session.
                UserSession.currentUser?.let { user ->
                    user.head = data.head
                    user.gender = data.gender
                    user.gradeId = data.gradeId
                    user.gradeName = data.gradeName
                    UserSession.currentUser = user
                }
                showUserInfo()
            } else if (it.isError) {
                LoadingDialog.dismiss()
            }
        }
    }

    private fun showUserInfo() {
        val user = UserSession.currentUser
        // Gender 2 selects the female default avatar; 1, any other value or a missing user selects
        // the male one.
        val defaultAvatar = if (user?.gender == 2) R.drawable.ic_avatar_default_female else R.drawable.ic_avatar_default_male
        // The gender-based default is passed together with the stored head URL, so a user without
        // a head still gets an avatar that matches the gender.
        ImageLoader.loadPlaceholder(this, defaultAvatar, UserSession.getHead(), findViewById<AppCompatImageView>(R.id.iv_avatar))
        findViewById<AppCompatTextView>(R.id.tv_name).text = UserSession.name
        // 1 shows the boy label and 2 the girl label; anything else, including no user, leaves the
        // text empty.
        findViewById<AppCompatTextView>(R.id.tv_sex).text = when (user?.gender) {
            1 -> getString(R.string.label_boy)
            2 -> getString(R.string.label_girl)
            else -> ""
        }
        findViewById<AppCompatTextView>(R.id.tv_grade).text = user?.gradeName ?: ""
    }

    /**
     * userId and fileName are also used to rebuild the URL in onSuccess. For user 42 and a cropped
     * file crop.jpg, the URL is ALI_PREFIX + portraitImgPath + "42/crop.jpg".
     */
    private fun uploadAvatar(filePath: String) {
        val uploadBean = UploadBean()
        uploadBean.userId = UserSession.userId
        uploadBean.fileName = File(filePath).name
        uploadBean.filePath = filePath
        uploadBean.fileType = FileType.PORTRAIT_IMG_PATH
        // The dialog stays up until onFailed runs or the update and refetch observers close it.
        LoadingDialog.show(this)
        OssFileManager.instance.uploadAvatar(uploadBean, object : OssFileManager.OnUploadCallback {
            // Progress is ignored; only the loading dialog shows that work is under way.
            override fun onProgress(progress: Float, isComplete: Boolean) {
            }

            override fun onSuccess(result: String?, isComplete: Boolean) {
                // The ViewModel call runs on the UI thread. The dialog is left open for the
                // update-state observer to handle.
                runOnUiThread {
                    // 头像地址保存到用户信息
                    userViewModel.updateHead(EndpointConfig.ALI_PREFIX + OSSConfig.portraitImgPath + uploadBean.userId + "/" + uploadBean.fileName)
                }
            }

            // The failure text is not shown; the user sees a fixed toast after the dialog closes.
            override fun onFailed(mgs: String?) {
                runOnUiThread {
                    LoadingDialog.dismiss()
                    ToastHelper.showResource(R.string.avatar_upload_fail)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The photo dialog passes 1 for the camera and 2 for the gallery; any other value does
            // nothing.
            R.id.ll_avatar -> SelectPhotoTypeDialog {
                when (it) {
                    1 -> ChoosePictureUtil.takePicture(this, takePictureLauncher)
                    2 -> localPictureLauncher.launch("")
                }
            }.showDialog(supportFragmentManager)
            R.id.ll_name -> editNameLauncher.launch(EditUserNameActivity.newIntent(this, UserSession.name))
            // The selected gender is sent as the string form of its Int, e.g. 2 becomes "2".
            R.id.ll_sex -> SexSelectDialog { userViewModel.updateGender(it.toString()) }.showDialog(supportFragmentManager)
            R.id.ll_grade -> GradeSelectDialog { userViewModel.updateGrade(it) }.showDialog(supportFragmentManager)
        }
    }
}
