package com.fennevex.valreto.testutil

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * "Start the app" without a device: starts the stub servers, points the app at them, launches the
 * manifest's LAUNCHER activity in Robolectric and prints its view tree. Not matched by Surefire's
 * default includes (*Test), so run explicitly:
 *   mvn -B test -Dtest='AppPreview*' -Dsurefire.failIfNoSpecifiedTests=false
 */
object Launcher {
    fun launch(): Activity {
        StubServers.start()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().visible().also { opened.add(it) }.get()
        // Lets the first answers of the servers reach the screen.
        val settled = System.currentTimeMillis() + 1500
        StubServers.idleUntil("the start") { System.currentTimeMillis() > settled }
        return activity
    }

    fun dump(v: View, depth: Int = 0, sb: StringBuilder = StringBuilder()): String {
        val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "0x" + Integer.toHexString(v.id) } else ""
        sb.append("  ".repeat(depth)).append(v.javaClass.name)
        if (id.isNotEmpty()) sb.append(" id/").append(id)
        sb.append(" [").append(v.left).append(',').append(v.top).append("][").append(v.right).append(',').append(v.bottom).append(']')
        if (v.visibility != View.VISIBLE) sb.append(" visibility=").append(v.visibility)
        if (v is TextView) sb.append(" text=\"").append(v.text).append('"')
        sb.append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, sb)
        return sb.toString()
    }

    fun screenshot(activity: Activity, out: File) {
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        out.parentFile?.mkdirs()
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${root.width}x${root.height} -> ${out.absolutePath}")
    }
}

/** One class, so that the start runs in one Robolectric sandbox: the pen SDK's native library loads once a JVM. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppPreview {
    @Test
    fun launch() {
        val activity = Launcher.launch()
        println("launched ${activity.javaClass.name} on ${StubServers.backendUrl}")
        print(Launcher.dump(activity.window.decorView))
        Launcher.screenshot(activity, File(System.getProperty("preview.png", "target/preview.png")))
    }
}
