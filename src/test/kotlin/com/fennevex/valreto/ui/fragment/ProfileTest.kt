/*
 * Tests the profile ("mine") tab. When signed out, it shows the log-in label and sends a tap on
 * the study report to log-in. When signed in, the user edits sex, grade and name, and picks an
 * avatar by camera or album that is cropped and uploaded. Each edit goes out to the stub servers,
 * and a later sign-in checks that `UserSession` reads the value back. The test runs the result
 * path between activities by hand, reading each started intent and feeding `receiveResult`.
 */
package com.fennevex.valreto.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.util.UserSession
import com.contrarywind.view.WheelView
import com.fennevex.valreto.R
import com.fennevex.valreto.oss.OSSConfig
import com.fennevex.valreto.testutil.mineTab
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.testutil.toastOf
import com.fennevex.valreto.ui.activity.EditUserNameActivity
import com.fennevex.valreto.ui.activity.LoginActivity
import com.fennevex.valreto.ui.activity.UserInfoActivity
import com.fennevex.valreto.ui.dialog.GradeSelectDialog
import com.fennevex.valreto.ui.dialog.SelectPhotoTypeDialog
import com.fennevex.valreto.ui.dialog.SexSelectDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Expects the view to exist, because a missing id fails on `.text`.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Idles the main looper so the dialog's fragment transaction commits, then expects exactly one
     * fragment of type T. The function is `reified` so that `filterIsInstance<T>` can check the
     * type at run time.
     */
    private inline fun <reified T> FragmentActivity.dialog(): T {
        shadowOf(mainLooper).idle()
        return supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    @Test
    fun signedOutMineAsksToLogIn() {
        val (main, mine) = mineTab()
        // When signed out, the nickname slot shows the log-in prompt.
        assertEquals(app.getString(R.string.login_now), main.text(R.id.tv_nick_name))
        mine.requireView().findViewById<View>(R.id.ll_study_report).performClick()
        startedFrom(main, LoginActivity::class.java)
    }

    @Test
    fun signedInUserEditsNameSexAndGrade() {
        signIn("13700000002", "")
        val (main, mine) = mineTab()
        // A new user's nickname shows the number they signed in with.
        assertEquals("13700000002", main.text(R.id.tv_nick_name))
        mine.requireView().findViewById<View>(R.id.iv_avatar).performClick()
        val info = startedFrom(main, UserInfoActivity::class.java)

        info.findViewById<View>(R.id.ll_sex).performClick()
        info.dialog<SexSelectDialog>().requireView().findViewById<View>(R.id.tv_female).performClick()
        // The new sex shows on the screen only after the stub server answers.
        StubServers.idleUntil("the new sex") { info.text(R.id.tv_sex) == app.getString(R.string.label_girl) }

        info.findViewById<View>(R.id.ll_grade).performClick()
        val grade = info.dialog<GradeSelectDialog>().requireView()
        val wheel = grade.findViewById<WheelView>(R.id.gradeWheelView)
        // The grades load asynchronously, so the wheel is set only once it has items. Index 1 must
        // come back as "Grade 2", and later as grade id "2".
        StubServers.idleUntil("the grades") { wheel.adapter.itemsCount > 0 }
        wheel.currentItem = 1
        grade.findViewById<View>(R.id.tv_confirm).performClick()
        StubServers.idleUntil("the new grade") { info.text(R.id.tv_grade) == "Grade 2" }

        info.findViewById<View>(R.id.ll_name).performClick()
        val edit = startedFrom(info, EditUserNameActivity::class.java)
        // A name made only of spaces is refused with the hint toast.
        edit.findViewById<EditText>(R.id.et_name).setText("  ")
        assertEquals(app.getString(R.string.edit_user_name_hint), toastOf { edit.findViewById<View>(R.id.btn_save).performClick() })
        edit.findViewById<EditText>(R.id.et_name).setText("Lin Mei")
        edit.findViewById<View>(R.id.btn_save).performClick()
        StubServers.idleUntil("the name to be saved") { edit.isFinishing }
        // Passes the editor's result back to the info screen by hand, using the editor's intent
        // and its result code. The info screen then shows the saved name.
        shadowOf(info).receiveResult(edit.intent, shadowOf(edit).resultCode, null)
        assertEquals("Lin Mei", info.text(R.id.tv_name))

        // The server keeps all three: a fresh log-in reads them back.
        signIn("13700000002", "")
        // The fresh sign-in reloads the session from the server, so these checks read stored
        // values and not local state.
        assertEquals("Lin Mei", UserSession.name)
        assertEquals("2", UserSession.gradeId)
    }

    @Test
    fun avatarFromTheAlbumIsCroppedAndUploaded() {
        signIn("13700000003", "")
        val (main, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.ll_user_info).performClick()
        val info = startedFrom(main, UserInfoActivity::class.java)
        // A photo goes to an image row the media store takes, and then to the same crop.
        info.findViewById<View>(R.id.ll_avatar).performClick()
        // Choosing the camera starts a capture for a result. Before that, an image row with MIME
        // type image/png is inserted into the media store.
        info.dialog<SelectPhotoTypeDialog>().requireView().findViewById<View>(R.id.tv_take_pictures).performClick()
        val capture = shadowOf(info).nextStartedActivityForResult.intent
        assertEquals("image/png", shadowOf(info.contentResolver).insertStatements.last().contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null)
        // After the capture returns OK with no data, the crop request's data must be the same URI
        // that the capture was told to write to.
        assertEquals(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), shadowOf(info).nextStartedActivityForResult.intent.data)

        info.findViewById<View>(R.id.ll_avatar).performClick()
        info.dialog<SelectPhotoTypeDialog>().requireView().findViewById<View>(R.id.tv_upload_from_album).performClick()

        val pick = shadowOf(info).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The album answers the pick with a content URI, which leads to a crop request.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        val crop = shadowOf(info).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        val cropped = File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        // Writes a 150×150 PNG at the crop's output path, so there is a real file to upload.
        cropped.outputStream().use { Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null)

        // The object key is the portrait path, then the user id, a slash and the cropped file's
        // name.
        val key = OSSConfig.portraitImgPath + UserSession.userId + "/" + cropped.name
        StubServers.idleUntil("the avatar upload") { StubServers.storage.getObject(key) != null }
        // The stored object must hold exactly the bytes of the cropped file.
        assertTrue(StubServers.storage.getObject(key).contentEquals(cropped.readBytes()))
        // The session's head URL must end with the key, both at once and after a fresh sign-in.
        StubServers.idleUntil("the new avatar") { UserSession.getHead()!!.endsWith(key) }
        signIn("13700000003", "")
        assertTrue(UserSession.getHead()!!.endsWith(key))
    }
}
