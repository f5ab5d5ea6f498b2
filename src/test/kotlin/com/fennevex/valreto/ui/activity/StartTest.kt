/*
 * Robolectric tests launch the app through Launcher and check what startup does. That covers the
 * seeded home carousel, switching tabs, and the update dialog, which offers the server's newer
 * version and is offered again after the activity is recreated. Startup also downloads the AI
 * files and standard words, and deletes stroke caches whose copy books have stroke version 0.
 */
package com.fennevex.valreto.ui.activity

import android.view.View
import android.widget.TextView
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import com.fennevex.valreto.testutil.Launcher
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.opened
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.ui.dialog.AppUpdateDialog
import com.fennevex.valreto.ui.fragment.CourseFragment
import com.fennevex.valreto.ui.fragment.HomeFragment
import com.fennevex.valreto.ui.fragment.MineFragment
import com.google.android.material.button.MaterialButton
import com.youth.banner.Banner
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startShowsHomeSwitchesTabsAndOffersTheNewVersion() {
        val main = Launcher.launch() as MainActivity
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // The seeded carousel of the home page.
        assertEquals(2, home.requireView().findViewById<Banner<*, *>>(R.id.banner).realCount)

        // Tab switching hides the previous fragment rather than removing it, as the isHidden check
        // on home shows.
        main.findViewById<View>(R.id.mine).performClick()
        shadowOf(main.mainLooper).idle()
        assertTrue(main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().isVisible)
        assertTrue(home.isHidden)
        main.findViewById<View>(R.id.course).performClick()
        shadowOf(main.mainLooper).idle()
        assertTrue(main.supportFragmentManager.fragments.filterIsInstance<CourseFragment>().single().isVisible)

        // Version 1.0.0 against the server's 1.2.0: the update dialog opens the download page.
        val update = main.supportFragmentManager.fragments.filterIsInstance<AppUpdateDialog>().single()
        assertTrue(update.requireView().findViewById<TextView>(R.id.tv_version).text.endsWith("V1.2.0"))
        update.requireView().findViewById<MaterialButton>(R.id.app_update_confirm_btn).performClick()
        val page = startedFrom(update.requireActivity(), WebviewActivity::class.java)
        assertTrue(page.intent.getStringExtra("url_key")!!.endsWith("valreto-apk/valreto-1.2.0.apk"))
    }

    @Test
    fun aTurnedScreenOffersTheNewVersionOnceAgain() {
        Launcher.launch()
        // The last opened activity is recreated, and the update dialog must be restored in the new
        // instance with a view before its version is read.
        val main = opened.last().recreate().get() as MainActivity
        StubServers.idleUntil("the version check") { main.supportFragmentManager.fragments.any { it is AppUpdateDialog && it.view != null } }
        val update = main.supportFragmentManager.fragments.filterIsInstance<AppUpdateDialog>().single()
        assertTrue(update.requireView().findViewById<TextView>(R.id.tv_version).text.endsWith("V1.2.0"))
    }

    @Test
    fun startFetchesTheAiFilesAndStandardWordsAndDropsOldStrokeCaches() {
        val app = RuntimeEnvironment.getApplication()
        val db = ValreToDatabase.getInstance(app)
        // A copy book row with book id 100000, cell id 88 and stroke version 0 is seeded, together
        // with a cache directory named 100000-88.
        db.copyBookDao().insert(CopyBookEntity("100000", "88", 1, 0f, 0f, 0f, 0f, 80, "", 0, "", "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, strokeVersion = 0))
        val oldCache = File(app.getExternalFilesDir(null), "100000-88").apply { mkdirs(); File(this, "1.txt").writeText("[]") }

        Launcher.launch()
        val strokes = File(app.getExternalFilesDir(null), "standard/strokes.txt")
        val served = StubServers.storage.getObject("valreto-ai/strokes/1.1.1/strokes.txt")
        // The wait ends when the local file reaches the served size, then the bytes are compared
        // so a file of the right size but different content still fails.
        StubServers.idleUntil("the AI files") { strokes.length() == served.size.toLong() }
        assertArrayEquals(served, strokes.readBytes())
        assertTrue(File(app.getExternalFilesDir(null), "standard/model.pt").length() > 0)
        StubServers.idleUntil("the standard words") { db.standardWordDao().getStandardWords().isNotEmpty() }
        assertFalse(oldCache.exists())
        // Startup must delete the old cache directory and leave no copy book rows at stroke
        // version 0.
        assertTrue(db.copyBookDao().getByStrokeVersion(0).isEmpty())
    }
}
