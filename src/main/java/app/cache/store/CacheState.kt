package app.cache.store

/**
 * What a note cache has just done, posted through its state LiveData.
 */
enum class CacheState {
    CREATED,
    LOADED,
    CACHE_SAVED,
    REMOVE_LAST,
    FINISHED
}
