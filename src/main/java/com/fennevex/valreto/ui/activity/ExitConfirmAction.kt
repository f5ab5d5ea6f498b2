/*
 * Asks the activity to confirm exit, and once confirmed clears any current pen cache, resets the
 * pen state and finishes the activity, in that order.
 */
package com.fennevex.valreto.ui.activity

class ExitConfirmAction(
    private val activity: SmallWordFunActivity
) : () -> Unit {
    override fun invoke() {
        activity.confirmExit {
            val currentCache = app.cache.store.PenCacheManager.getManager().currentCache
            if (currentCache != null) {
                currentCache.clearCache()
            }
            activity.clearPenState()
            activity.finish()
        }
    }
}
