package com.fennevex.valreto.ui.activity

import android.content.Intent
import android.view.View
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import com.fennevex.valreto.R
import com.fennevex.valreto.model.AssessBean
import com.fennevex.valreto.testutil.PenFeed
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.startedFrom
import com.weldadex.lib.pen.model.DotUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A pen touch on book 1013 opens its practice sheet for the touched page. */
@RunWith(RobolectricTestRunner::class)
class GongLiXiaoTest {

    @Test
    fun penTouchOpensTheSheetOfThePage() {
        StubServers.start()
        PenManager.getInstance().initialize(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(AssessDetailsActivity::class.java,
            Intent().putExtra("class_bundle", AssessBean("1700000000", "13800000000", "Ann", ""))).setup().get()
        PenFeed.live(DotUnit(pageId = 2, bookId = 1013, x = 710f, y = 1000f, force = 200f, type = Dot.ActionType.PEN_DOWN, rectId = 33))
        val sheet = startedFrom(host, GongLiXiaoActivity::class.java)
        StubServers.idleUntil("the page set up") { !sheet.isFinishing }
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.iv_toolbar_right_img).visibility)
        assertEquals(2, sheet.intent.getParcelableExtra<com.fennevex.valreto.model.HomeworkDetailBean>("detailDataKey")!!.pageId)
    }
}
