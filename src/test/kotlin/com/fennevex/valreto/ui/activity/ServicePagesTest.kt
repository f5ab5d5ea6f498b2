/*
 * Robolectric tests cover three service screens: the official account page, the customer service
 * page and the beginner guide. Each test opens its page, from the Mine tab, directly, or through
 * BeginnerGuideActivity.start. It waits on StubServers until the screen's content has arrived,
 * then checks what the screen shows, the toasts it raises and the intents it sends out.
 */
package com.fennevex.valreto.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fennevex.valreto.R
import com.fennevex.valreto.testutil.Launcher
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.mineTab
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.testutil.toastOf
import com.yc.video.player.VideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicePagesTest {

    /**
     * The application context, used both to resolve the expected strings and to reach the
     * clipboard and telephony services.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun officialAccountShowsTheServerCodeAndSharesIt() {
        signIn()
        val (main, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.ll_wechat).performClick()
        val page = startedFrom(main, WeChatOfficialAccountActivity::class.java)
        val code = page.findViewById<ImageView>(R.id.iv_wechat_code)
        // The QR image loads asynchronously, so sharing is tried only after the ImageView has a
        // drawable.
        StubServers.idleUntil("the QR code") { code.drawable != null }
        assertEquals(app.getString(R.string.share_success), toastOf { page.findViewById<View>(R.id.btnShare).performClick() })
    }

    @Test
    fun customerServiceCopiesTheWeChatIdAndDialsTheNumber() {
        val page = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        // The contacts come from the backend, and a filled WeChat name shows that the response has
        // been bound.
        StubServers.idleUntil("the service contacts") { page.findViewById<TextView>(R.id.tv_wechat_name).text == "valreto-service" }
        assertEquals("Phone: 400-000-0000", page.findViewById<TextView>(R.id.tv_phone).text.toString())

        assertEquals(app.getString(R.string.copy_wechat_tip), toastOf { page.findViewById<View>(R.id.btnCopyWechat).performClick() })
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copying must put the same WeChat id shown on screen into the primary clip, not only
        // raise the toast.
        assertEquals("valreto-service", clipboard.primaryClip!!.getItemAt(0).text.toString())

        val phone = page.findViewById<View>(R.id.btnPhone)
        // With the SIM state set to absent, tapping the phone button only toasts the SIM error.
        // Once the state is set to ready, the same tap starts ACTION_DIAL with the shown number as
        // a tel: URI.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertEquals(app.getString(R.string.SIMNotExistException), toastOf { phone.performClick() })
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_READY)
        phone.performClick()
        // nextStartedActivity consumes the dial intent, so any later check for a started activity
        // would not see it.
        val dial = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-000-0000", dial.data.toString())
    }

    @Test
    fun beginnerGuidePlaysBothVideos() {
        val main = Launcher.launch()
        // Both image and video URLs point under the storage path of the backend URL; the player
        // checks below need only the file name at the end.
        val base = StubServers.backendUrl + "storage/"
        BeginnerGuideActivity.start(main, base + "valreto-img/guide/introduce.png", base + "valreto-video/guide/introduce.mp4",
            base + "valreto-img/guide/guide.png", base + "valreto-video/guide/guide.mp4")
        val guide = startedFrom(main, BeginnerGuideActivity::class.java)
        // Each VideoPlayer must be bound to its own video: the intro player gets introduce.mp4 and
        // the posture explanation player gets guide.mp4.
        assertTrue(guide.findViewById<VideoPlayer<*>>(R.id.video_player).url.endsWith("introduce.mp4"))
        assertTrue(guide.findViewById<VideoPlayer<*>>(R.id.video_player_posture_explanation).url.endsWith("guide.mp4"))
    }
}
