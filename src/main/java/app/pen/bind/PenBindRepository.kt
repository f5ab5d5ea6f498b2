/*
 * Registers a StrokeListener in init and reacts to scanned pens by comparing their MAC addresses
 * with pens stored in the local database. A scanned pen that matches a stored pen marked bound, or
 * any match when forceBind is set, is sent to the server through bindPen. Every other match
 * reports "-1" to the PageStrokeListener. bindPen resets the pen scan, asks the server to bind
 * that MAC, and passes the returned status back with the PenInfo. Database-empty and failure cases
 * report (null, null).
 */
package app.pen.bind

import app.bluetooth.scan.PenManager
import app.cache.holder.PageStrokeListener
import app.cache.holder.StateHolder
import app.cache.holder.StrokeListener
import app.http.client.ApiClient
import app.ink.model.PenInfo
import app.util.ApiCall
import app.util.Logger
import app.util.UserSession
import com.fennevex.valreto.ValreToApplication
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.PenEntity

/**
 * 绑定笔
 */
class PenBindRepository : StateHolder() {
    init {
        // 监听绑定
        setListener(object : StrokeListener {
            override fun onStrokeUpdate(
                forceBind: Boolean,
                listener: PageStrokeListener?,
                penInfos: List<PenInfo>
            ) {
                // The database query runs synchronously on whatever thread delivers
                // onStrokeUpdate.
                val penEntities: List<PenEntity>? = ValreToDatabase.getInstance(ValreToApplication.getContext())
                    .penDao().getBoundAndLast()
                // If there are no stored pens, the listener gets (null, null) exactly once and no
                // scanned pen is examined.
                if (penEntities == null || penEntities.isEmpty()) {
                    if (listener != null) {
                        listener.onPageStroke(null, null)
                    }
                    return
                }
                // Only the inner loop is exited by the break below, so each scanned pen acts on at
                // most its first matching entity. Several scanned pens can still act in one
                // update: two scanned pens that both match bound entities cause two bindPen calls.
                for (info in penInfos) {
                    for (entity in penEntities) {
                        if (info.macAddress == entity?.penMac) {
                            Logger.logError("scanPenExit", entity.penMac.toString())
                            // isBound == 1 always binds. forceBind also binds unbound pens.
                            // Otherwise the listener gets "-1" with the scanned info.
                            if (entity.isBound == 1) {
                                // 已绑定，则直接拿去绑定
                                bindPen(entity.penMac, listener, info)
                            } else if (forceBind) {
                                // 未绑定但允许绑定，也直接绑定
                                bindPen(entity.penMac, listener, info)
                            } else {
                                // 否则回调 "-1"
                                if (listener != null) {
                                    listener.onPageStroke("-1", info)
                                }
                            }
                            break
                        }
                    }
                }
            }
        })
    }

    /**
     * 请求绑定笔
     */
    private fun bindPen(
        penMac: String?,
        listener: PageStrokeListener?,
        penInfo: PenInfo
    ) {
        // The scan is reset before the bind request is enqueued, not after the response arrives.
        PenManager.instance.resetPenScan()
        ApiCall.enqueue(
            ApiClient.getInstance().requestApi.getPenBind(
                UserSession.userId,
                UserSession.token,
                penMac
            ),
            onSuccessCallback = { resp ->
                if (resp.isSuccess())
                {
                    val result=resp.result
                    // A successful response with a null result invokes no listener callback at
                    // all.
                    if (result!=null)
                    {
                        if (listener!=null)
                        {
                            listener.onPageStroke(result.status,penInfo)
                        }
                    }
                }
                else
                {
                    // A failed response and a transport error both report (null, null), which is
                    // the same signal as an empty database.
                    if (listener!=null)
                    {
                        listener.onPageStroke(null,null)
                    }
                }
            },
            onErrorCallback = { error ->
                if (listener!=null)
                {
                    listener.onPageStroke(null,null)
                }
            }
        )
    }
}
