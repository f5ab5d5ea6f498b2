/*
 * Relays a comparison result to onCompareDone of the activity held by SaveWithoutCallbackAction.
 */
package com.fennevex.valreto.ui.activity

/**
 * 结果回调：将布尔结果转发给 activity.onCompareDone
 */
internal class SaveResultCallback(
    private val action: SaveWithoutCallbackAction
) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) { action.activity.onCompareDone(success) }
}
