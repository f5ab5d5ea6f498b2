/*
 * Shows a WeChat official account QR code and lets the user share that image to WeChat friends
 * through ShareSDK. Logged-in users get the code through OtherViewModel, and WeChatCodeObserver
 * turns each request state into a loading dialog, an image loaded from the returned URL, or the
 * bundled image. Anonymous users skip the request and get the bundled image directly. Every load
 * path stores its bitmap in qrBitmap, which the share button sends, and the activity itself
 * receives the share callbacks and reports cancel, success or error with a toast.
 */
package com.fennevex.valreto.ui.activity

import android.graphics.Bitmap
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.load.state.RequestState
import app.ui.dialog.LoadingDialog
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.WeChatCodeBean
import com.fennevex.valreto.viewmodels.OtherViewModel

import kotlinx.android.synthetic.main.activity_wechat_official_account.*

class WeChatOfficialAccountActivity : BaseActivity(), ViewClickListener, PlatformActionListener {

    private var layoutId: Int = R.layout.activity_wechat_official_account

    override fun getLayoutId(): Int {
        return layoutId
    }
    // Written by each image load callback and read by shareQrCode; it stays null until a callback
    // has run, so a share before then sends whatever it holds at that moment.
    private var qrBitmap: Bitmap?=null

    override fun initViews() {
        ToolbarHelper.applyTitleRes(this, R.string.wechat_official_account, R.color.colorPrimary)

        btnShare.setOnClickListener(DebouncedClickListener(btnShare,this))

    }

    // Lazy, so the ViewModel is created only on first use, which happens only on the logged-in
    // path.
    private val otherViewModel: OtherViewModel by lazy { ViewModelProvider(this).get(OtherViewModel::class.java) }

    override fun setupListeners() {

        // Logged-in users get their code from the server, others see the bundled image
        if (UserSession.isLoggedIn()) {

            // The observer is tied to this activity's lifecycle and holds a reference to the
            // activity so it can update its views and qrBitmap.
            otherViewModel.getWeChatCode().observe(this, WeChatCodeObserver(this))

        }else{
            loadQrCode()
        }

    }

    // Bundled image path, used for anonymous users and as the fallback after an empty server
    // response or an error.
    private fun loadQrCode(){
        ImageLoader.instance.loadBitmap(this,R.mipmap.ic_wechat_code){
            qrBitmap = it
            iv_wechat_code.setImageBitmap(qrBitmap)
        }
    }

    // Shares the image only (SHARE_IMAGE) to the WeChat friends platform and registers this
    // activity for the onCancel, onComplete and onError callbacks.
    fun shareQrCode(){
        val sp = Platform.ShareParams()
        sp.setImageData(qrBitmap)
        sp.shareType = Platform.SHARE_IMAGE
        val platform = ShareSDK.getPlatform(Wechat.NAME)
        platform.platformActionListener = this
        platform.share(sp)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnShare -> {
                shareQrCode()

            }

        }
    }

    override fun onCancel(platform: Platform?, p1: Int) {
        ToastHelper.showResource(R.string.share_cancel)
    }

    override fun onComplete(platform: Platform?, p1: Int, p2: HashMap<String, Any>?) {
        ToastHelper.showResource(R.string.share_success)
    }

    override fun onError(platform: Platform?, p1: Int, p2: Throwable?) {
        ToastHelper.showResource(R.string.share_error)
    }

    class WeChatCodeObserver(val activity: WeChatOfficialAccountActivity) : Observer<RequestState<WeChatCodeBean>> {
        override fun onChanged(it: RequestState<WeChatCodeBean>?) {
            when {

                // The state is forced non-null, so a null emission throws here. Loading shows the
                // dialog, which the success and error branches dismiss.
                it!!.isLoading() -> {
                    LoadingDialog.show(activity)
                }
                it.isSuccess() -> {
                    LoadingDialog.dismiss()
                    // Falls back to the bundled image when the server returns no URL
                    if ((it.data() != null) && (it.data()!!.url.isNotEmpty())){
                        // Same handling as loadQrCode, but the source is the server URL.
                        ImageLoader.instance.loadBitmap(activity,it.data()!!.url){
                            activity.qrBitmap = it
                            activity.iv_wechat_code.setImageBitmap(activity.qrBitmap)
                        }
                    }else{
                        activity.loadQrCode()
                    }
                }
                // An error still shows a code, because it falls back to the bundled image.
                it.isError() -> {
                    LoadingDialog.dismiss()
                    activity.loadQrCode()
                }
            }
        }
    }
}
