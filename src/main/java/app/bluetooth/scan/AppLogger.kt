/*
 * Wraps android.util.Log behind one switch, enabled, which every method checks before writing to
 * logcat. The one-argument methods build their tag from the call stack through callerTag. The
 * two-argument overloads log under the tag they are given.
 */
package app.bluetooth.scan

import android.text.TextUtils
import android.util.Log
import kotlin.jvm.JvmStatic

object AppLogger {

    @JvmStatic
    var enabled = true

    @JvmStatic
    fun logError(message: String) {
        if (enabled) {
            Log.e(this.callerTag, message)
        }
    }

    @JvmStatic
    fun logInfo(message: String) {
        if (enabled) {
            Log.i(this.callerTag, message)
        }
    }

    @JvmStatic
    fun logDebug(message: String) {
        if (enabled) {
            Log.d(this.callerTag, message)
        }
    }

    @JvmStatic
    fun logError(tag: String, message: String) {
        if (enabled) {
            Log.e(tag, message)
        }
    }

    @JvmStatic
    fun logInfo(tag: String, message: String) {
        if (enabled) {
            Log.i(tag, message)
        }
    }

    @JvmStatic
    fun logDebug(tag: String, message: String) {
        if (enabled) {
            Log.d(tag, message)
        }
    }

    private const val DEFAULT_TAG = "PenLog"

    // Tag built from the class and method that called the logging function
    private val callerTag: String
        get() {
            // Index 4 assumes a fixed call depth between this capture and the code that called a
            // one-argument logging method; adding another wrapper layer would read the wrong
            // frame.
            val stackTraceElement = Thread.currentThread().stackTrace[4]
            var tag = ""
            try {
                val path = stackTraceElement.className
                val className = path.substring(path.lastIndexOf(".") + 1)
                val methodName = stackTraceElement.methodName
                tag = java.lang.String.format("%s.%s()", className, methodName)
            } catch (e: IndexOutOfBoundsException) {
                Log.d(DEFAULT_TAG, e.toString())
                return DEFAULT_TAG
            }
            // DEFAULT_TAG is not empty, so a call from method bar in class com.x.Foo produces the
            // tag PenLog,Foo.bar().
            return if (!TextUtils.isEmpty(DEFAULT_TAG)) {
                "$DEFAULT_TAG,$tag"
            } else {
                tag
            }
        }

}
