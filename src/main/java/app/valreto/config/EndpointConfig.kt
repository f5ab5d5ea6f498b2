package app.valreto.config

import app.valreto.config.util.PreferenceDelegate
import com.fennevex.valreto.ValreToApplication

object EndpointConfig {

    /**
     * The environment is checked once, on first access, and the value then stays fixed for the
     * process.
     */
    val ALI_PREFIX by lazy { if (ValreToApplication.isTestEnvironment()) "https://storage-test.example/" else "https://storage.example/" }

    val BASE_COM_URL by lazy { if (ValreToApplication.isTestEnvironment()) "https://shared-test.example/" else "https://shared.example/" }

    val BASE_URL by lazy { if (ValreToApplication.isTestEnvironment()) "https://api-dev.example/" else "https://api.example/" }

    val BASE_URL_GATE by lazy { if (ValreToApplication.isTestEnvironment()) "https://entry-dev.example/" else "https://entry.example/" }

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
        if ((sb.length - 1) == i) {
            sb.deleteCharAt(i)
        }

        return sb.toString()
    }

    fun registerEntries(key: String?, oldKey: String?, default: String?) {
        key?.let {
            PreferenceDelegate(it, default)
            // oldKey is registered only when key is non-null.
            oldKey?.let { oriKey ->
                PreferenceDelegate(oriKey, default)
            }
        }
    }

    val collectPaths = arrayOf(
        "lg/collect"
        , "lg/uncollect"
        , "lg/todo"
    )
}
