package com.fennevex.valreto.testutil

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.ToastHelper
import com.fennevex.valreto.R
import com.fennevex.valreto.ui.activity.MainActivity
import com.fennevex.valreto.ui.fragment.MineFragment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The screens a test opened through Launcher and startedFrom. */
internal val opened = mutableListOf<ActivityController<out Activity>>()

/**
 * Closes the screens the last test left open. Robolectric leaves them resumed, so they would still
 * answer what the app hands to every listener (SMS results, bus events) in the next test.
 */
internal fun closeOpened() {
    opened.forEach { runCatching { it.pause().stop().destroy() } }
    opened.clear()
}

/** Starts the app from its launcher and switches to the Mine tab. */
fun mineTab(): Pair<MainActivity, MineFragment> {
    val main = Launcher.launch() as MainActivity
    main.findViewById<View>(R.id.mine).performClick()
    shadowOf(main.mainLooper).idle()
    return main to main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
}

/** Builds and shows the next activity [from] starts, as Android would, checking its class. */
fun <T : Activity> startedFrom(from: Activity, cls: Class<T>): T {
    StubServers.idleUntil("${from.javaClass.simpleName} to start ${cls.simpleName}") { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent.component?.className)
    return Robolectric.buildActivity(cls, intent).setup().also { opened.add(it) }.get()
}

/**
 * The text of the toast that [action] shows. ToastHelper drops toasts for 3 s after one
 * is shown (cleared by a delayed task that a finished test never runs), so that gate is opened first.
 */
fun toastOf(action: () -> Unit): String {
    ToastHelper::class.java.getDeclaredField("showing").apply { isAccessible = true }.setBoolean(null, false)
    ShadowToast.reset()
    action()
    StubServers.idleUntil("a toast", 5000) { ShadowToast.getLatestToast() != null }
    return ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text.toString()
}

/** Pulls the list down as a finger does: the spinner shows and the layout's listener runs, then the spinner is awaited. */
fun SwipeRefreshLayout.pull() {
    isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    StubServers.idleUntil("the pulled list") { !isRefreshing }
}
