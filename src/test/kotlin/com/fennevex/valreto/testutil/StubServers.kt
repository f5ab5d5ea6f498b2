package com.fennevex.valreto.testutil

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.ui.dialog.LoadingDialog
import app.util.ToastHelper
import app.util.UserSession
import com.fennevex.valreto.oss.OssFileManager
import com.fennevex.valreto.room.ValreToDatabase
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import stub.backend.BackendServer
import stub.storage.StorageServer

/**
 * The backend and storage stand-ins on free ports of 127.0.0.1, started once per test class loader,
 * with the one setting that points the app at them ("valreto.endpoint": the storage stand-in in
 * front of the backend), and the
 * MQTT broker (MqttBroker, "valreto.mqtt"). The
 * StubServersPlugin below starts them before the app is created; a test that starts screens calls
 * start(), which also gives its application FileDownloader's service (MainActivity downloads).
 */
object StubServers {

    lateinit var storage: StorageServer
        private set

    var backendUrl = ""
        private set

    /** The app's storage manager and client, which its start sets up off the main thread. */
    internal val ossFileManager = OssFileManager::class.java.getDeclaredField("ossFileManager").apply { isAccessible = true }
    internal val ossClient = OssFileManager::class.java.getDeclaredField("ossClient").apply { isAccessible = true }

    /** Also binds FileDownloader's download service for this test's application. */
    @Synchronized
    fun start() {
        startServers()
        val app = RuntimeEnvironment.getApplication()
        val service = FileDownloadService.SeparateProcessService::class.java
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, service),
            ComponentName(app, service), Robolectric.setupService(service).onBind(Intent()))
        // Each new service takes FileDownloader's message flow, in its own process on a phone but
        // in this one here: the app's side gets it back, as after the first test's start.
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
        // Robolectric drops what a test leaves pending on the main looper, FileDownloader's batch of
        // results (posted 10 ms ahead) too, which would hold back every later result: one by one.
        FileDownloader.disableAvoidDropFrame()
        // The app's start fetches the storage credentials (and paths) before it makes its client.
        idleUntil("the storage set-up of the app's start") { ossClient.get(null) != null }
    }

    @Synchronized
    internal fun startServers() {
        if (backendUrl.isNotEmpty()) return
        storage = StorageServer().forwardTo("http://127.0.0.1:${BackendServer.start(0)}/").start(0)
        backendUrl = storage.baseUrl
        System.setProperty("valreto.endpoint", backendUrl)
        MqttBroker.start()
    }

    /** Runs the main looper until done() holds, letting the servers answer in between. */
    fun idleUntil(what: String, timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }
}

/**
 * Starts the servers before Robolectric creates each test's application, so that what the app
 * sets up in onCreate (the OSS client's endpoint) already sees the settings. Registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
class StubServersPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        StubServers.startServers()
        closeOpened()
        // Robolectric gives each test a fresh install and drops the last test's windows and
        // pending messages, but not what the app keeps of them in statics: its database (whose
        // changes would still reach the last test's screens) with the user read from it, its one
        // loading dialog, the toast gate that a dropped message would have opened again, and the
        // storage manager, which the app's start sets up with the paths of this fresh install (once
        // the last test's set-up is done: it would write its paths into this test's settings).
        ValreToDatabase.instance = null
        val end = System.currentTimeMillis() + 10_000
        while (StubServers.ossFileManager.get(null) != null && StubServers.ossClient.get(null) == null && System.currentTimeMillis() < end) Thread.sleep(10)
        StubServers.ossFileManager.set(null, null)
        StubServers.ossClient.set(null, null)
        UserSession::class.java.getDeclaredField("cachedUser").apply { isAccessible = true }.set(null, null)
        LoadingDialog::class.java.getDeclaredField("currentDialog").apply { isAccessible = true }.set(null, null)
        ToastHelper::class.java.getDeclaredField("showing").apply { isAccessible = true }.setBoolean(null, false)
    }
}
