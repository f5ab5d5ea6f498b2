/*
 * Handles messages that WeChat forwards through the ShareSDK handler activity. A request to get a
 * message opens this app's own launch screen. A request to show a message only logs it, and only
 * when it carries an app-extend payload.
 */
package com.fennevex.valreto.wxapi

import android.util.Log
import cn.sharesdk.wechat.utils.WXAppExtendObject
import cn.sharesdk.wechat.utils.WXMediaMessage
import cn.sharesdk.wechat.utils.WechatHandlerActivity

class WXEntryActivity : WechatHandlerActivity() {
    override fun onGetMessageFromWXReq(msg: WXMediaMessage) {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        startActivity(intent)
    }

    override fun onShowMessageFromWXReq(msg: WXMediaMessage?) {
        if (msg != null && msg.mediaObject != null && msg.mediaObject is WXAppExtendObject) {
            val obj = msg.mediaObject as WXAppExtendObject
            Log.d(TAG, "onShowMessageFromWXReq msg = $msg")
        }
    }

    companion object {
        private const val TAG = "WXEntryActivity"
    }
}
