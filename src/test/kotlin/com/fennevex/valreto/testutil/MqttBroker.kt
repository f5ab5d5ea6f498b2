package com.fennevex.valreto.testutil

import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket

/**
 * Debian's mosquitto on a free port of 127.0.0.1, started once per JVM and stopped when the JVM
 * exits. start() also points the app's "valreto.mqtt" setting at it, so call it before the app
 * first touches MqttManager.
 */
object MqttBroker {

    val url: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val binary = if (File("/usr/sbin/mosquitto").canExecute()) "/usr/sbin/mosquitto" else "mosquitto"
        val process = ProcessBuilder(binary, "-p", port.toString())
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            try {
                Socket("127.0.0.1", port).close()
                break
            } catch (e: IOException) {
                if (!process.isAlive || System.currentTimeMillis() > deadline) throw e
                Thread.sleep(50)
            }
        }
        "tcp://127.0.0.1:$port"
    }

    fun start(): String {
        System.setProperty("valreto.mqtt", url)
        return url
    }
}
