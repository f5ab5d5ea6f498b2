package com.fennevex.valreto.ui.activity

class ExitConfirmAction(
    private val activity: SmallWordFunActivity
) : () -> Unit {
    override fun invoke() {
        // Cleanup runs only after the user confirms. Cached strokes are cleared before pen state
        // is reset and the activity finishes.
        activity.confirmExit {
            val currentCache = app.cache.store.PenCacheManager.getInstance().getCurrentCache()
            if (currentCache != null) {
                currentCache.clearStrokes()
            }
            activity.clearPenState()
            activity.finish()
        }
    }
}
