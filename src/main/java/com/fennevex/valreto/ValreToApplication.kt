/*
 * The Application class sets up logging flags, SDKs, the pen manager, the locale and the OSS file
 * manager in onCreate. It keeps a static reference to itself behind getInstance and getContext.
 * Registered lifecycle callbacks count the started activities: the first start reconnects the pen
 * and the last stop resets pen scanning. Because instance is assigned at the top of onCreate, the
 * static accessors must not be used before onCreate runs.
 */
package com.fennevex.valreto

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import app.pen.bind.PenBindRepository
import app.util.UserSession
import app.util.AppHelper
import app.util.Logger
import app.bluetooth.scan.AppLogger
import app.bluetooth.scan.PenManager
import app.cache.holder.CacheHolder
import com.mob.MobSDK
import com.fennevex.valreto.oss.OssFileManager
import me.jessyan.autosize.AutoSizeConfig

class ValreToApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // This is assigned before the other setup calls, since attachLocale below reads it through
        // instance.
        instance = this
        Logger.enabled = false
        AppLogger.enabled = false
        MobSDK.init(this)
        PenManager.getInstance().initialize(this)
        AppHelper.attachLocale(instance.applicationContext)
        // The callback object is a property built during construction, so it already exists when
        // onCreate registers it.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        //OSS初始化
        OssFileManager.instance.init()
        AutoSizeConfig.getInstance().isExcludeFontScale = true
    }

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            // This counts activities between onStart and onStop. Only the change from 0 to 1
            // resumes services, so moving between started activities does not trigger it again.
            startedActivityCount++
            if (startedActivityCount == 1) {
                resumeServices()
            }
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            // Only the change back to 0, when no activity is started, pauses services.
            startedActivityCount--
            if (startedActivityCount == 0) {
                pauseServices()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    private fun pauseServices() {
        PenManager.getInstance().resetPenScan()
    }

    private fun resumeServices() {
        // Nothing happens unless UserSession allows a reconnect. In that case the cache gets a
        // fresh PenBindRepository before reconnectLastPen runs.
        if (UserSession.shouldReconnectPen()) {
            CacheHolder.getInstance().cache = PenBindRepository()
            PenManager.getInstance().reconnectLastPen()
        }
    }

    companion object {
        /**
         * This is a plain counter with no locking, changed only from the lifecycle callbacks,
         * which Android delivers on the main thread.
         */
        private var startedActivityCount = 0

        var appInForeground = false
        /**
         * Renames the JVM getter to instance() so that it does not clash with the getInstance()
         * function declared below.
         */
        @get:JvmName("instance")
        lateinit var instance: ValreToApplication

        @JvmStatic
        fun getInstance(): ValreToApplication = instance

        @JvmStatic
        fun getContext(): Context = instance.applicationContext

        /**
         * Build flag: true builds against the test servers, false against production. The
         * addresses themselves are chosen in EndpointConfig and OSSConfig.
         */
        private const val TEST_ENVIRONMENT = false

        fun isTestEnvironment(): Boolean = TEST_ENVIRONMENT

        fun isProduction(): Boolean = !TEST_ENVIRONMENT

    }
}
