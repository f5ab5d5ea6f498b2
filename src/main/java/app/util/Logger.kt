/*
 * Sends messages to Android's Log at error, info, debug and warn levels. Every method checks one
 * shared enabled flag, which starts false, so nothing is logged until a caller sets it. One error
 * variant builds its tag from the stack frame of the class and method that called it.
 */
package app.util

import android.text.TextUtils
import android.util.Log

object Logger {
    @JvmStatic
    var enabled = false
    private val lineSeparator: String? = System.getProperty("line.separator")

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
    fun logErrorWithCaller(message: String) {
        if (enabled) {
            Log.e(callerTag, message)
        }
    }

    @JvmStatic
    fun logDebug(label: String, message: String) {
        if (enabled) {
            Log.d(label, message)
        }
    }

    @JvmStatic
    fun logWarn(label: String, message: String) {
        if (enabled) {
            Log.w(label, message)
        }
    }

    val callerTag: String
        get() {
            val currentThread = Thread.currentThread()
            val stackTraceElement = currentThread.stackTrace[4]
            var callerClass: String? = try {
                val fullyQualifiedName = stackTraceElement.className
                // Keeps only the simple class name, so app.util.Foo becomes Foo; a name with no
                // dot stays whole, because lastIndexOf returns -1.
                fullyQualifiedName.substring(fullyQualifiedName.lastIndexOf(".") + 1)
            } catch (e: IndexOutOfBoundsException) {
                return "RyClass"
            }
            val methodName = stackTraceElement.methodName
            callerClass = String.format("%s.%s()", callerClass, methodName)
            // The tag then reads like RyClass,Foo.bar().
            if (!TextUtils.isEmpty("RyClass")) {
                callerClass = "RyClass,$callerClass"
            }
            return callerClass
        }
}
