package app.valreto.config

import app.util.Preference
import com.fennevex.valreto.ValreToApplication

object EndpointConfig {

    /**
     * Local setting for tests and the local start: the Java system property "valreto.endpoint"
     * (e.g. -Dvalreto.endpoint=http://127.0.0.1:8080/, trailing slash included) points BASE_URL,
     * BASE_URL_GATE and BASE_COM_URL at the backend stand-in server (stub.backend.BackendServer)
     * and ALI_PREFIX at "<endpoint>storage/"; OSSConfig.endpoint and WordScore.urlBase follow it
     * too, through this value. Without "valreto.endpoint" the app's own addresses below stand. Like
     * them, it is read once, on first access.
     */
    val localEndpoint: String? by lazy { System.getProperty("valreto.endpoint") }

    /**
     * The environment is checked once, on first access, and the value then stays fixed for the
     * process.
     */
    val ALI_PREFIX by lazy { localEndpoint?.let { it + "storage/" } ?: if (ValreToApplication.isTestEnvironment()) "https://storage-test.example/" else "https://storage.example/" }

    val BASE_COM_URL by lazy { localEndpoint ?: if (ValreToApplication.isTestEnvironment()) "https://shared-test.example/" else "https://shared.example/" }

    val BASE_URL by lazy { localEndpoint ?: if (ValreToApplication.isTestEnvironment()) "https://api-dev.example/" else "https://api.example/" }

    /**
     * The classroom MQTT broker. The code names no broker address of its own, so it is taken to
     * run on the API host (BASE_URL's host, MQTT's port 1883). The system property "valreto.mqtt"
     * (e.g. -Dvalreto.mqtt=tcp://127.0.0.1:1883) names another one. Read once, on first access.
     */
    val MQTT_BROKER by lazy { System.getProperty("valreto.mqtt") ?: "tcp://" + java.net.URI(BASE_URL).host + ":1883" }

    val BASE_URL_GATE by lazy { localEndpoint ?: if (ValreToApplication.isTestEnvironment()) "https://entry-dev.example/" else "https://entry.example/" }

    // 合并多组以";"分隔的标签，去重后再以";"拼接
    fun mergeTags(tags: List<String>): String {
        val sb = StringBuilder()
        // HashSet removes duplicates but keeps no order, so the order of tags in the result is not
        // guaranteed.
        val set = HashSet<String>()
        val allSet = tags.map {
            // Only trailing empty parts are dropped: "a;;b;" gives a, "", b.
            it.split(Regex(";")).dropLastWhile { part -> part.isEmpty() }.toTypedArray()
        }
        allSet.forEach {
            it.filter {
                item -> item !in set
            }.forEach { item ->
                set.add(item)
            }
        }
        set.forEach {
            sb.append(it)
            sb.append(";")
        }
        // Drops the final ";"; an empty list yields "".
        val i = sb.lastIndexOf(";")
        if (i >= 0 && (sb.length - 1) == i) {
            sb.deleteCharAt(i)
        }

        return sb.toString()
    }

    fun registerEntries(key: String?, oldKey: String?, default: String?) {
        key?.let {
            Preference(it, default)
            // oldKey is registered only when key is non-null.
            oldKey?.let { oriKey ->
                Preference(oriKey, default)
            }
        }
    }

    val collectPaths = arrayOf(
        "lg/collect"
        , "lg/uncollect"
        , "lg/todo"
    )
}
