/*
 * Holds one process-wide nullable StateHolder reference, reached through the shared instance
 * created when the class is first used.
 */
package app.cache.holder

class CacheHolder {
    var cache: StateHolder? = null

    companion object {

        private val instance: CacheHolder = CacheHolder()

        fun getInstance(): CacheHolder {
            return instance
        }
    }
}
