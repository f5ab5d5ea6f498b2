/*
 * Shows customer-service contact details that are fetched through OtherViewModel's
 * getCustomService LiveData. The observer shows a loading dialog while the request runs, then
 * fills in the WeChat QR image, name and phone text. It also stores the phone number for the dial
 * button. Both buttons send their clicks through DebouncedClickListener into onClick, which either
 * copies the displayed WeChat name or opens the dialer. The dial button does nothing until a
 * successful response has set phone.
 */
package com.fennevex.valreto.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import app.ui.dialog.LoadingDialog
import app.util.AppHelper
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.CustomServiceBean
import com.fennevex.valreto.viewmodels.OtherViewModel

class CustomerServiceActivity : BaseActivity(), ViewClickListener {

    private val otherViewModel by lazy { ViewModelProvider(this)[OtherViewModel::class.java] }

    /**
     * Stays null until a success with non-null data arrives, and onClick returns silently while it
     * is null.
     */
    private var phone: String? = null

    override fun getLayoutId() = R.layout.activity_customer_service

    override fun initViews() {
        ToolbarHelper.applyTitleRes(this, R.string.customer_service)
        val btnCopyWechat = findViewById<MaterialButton>(R.id.btnCopyWechat)
        // Each button wraps this activity as its ViewClickListener, so onClick is the single
        // handler and tells the buttons apart by view id.
        btnCopyWechat.setOnClickListener(DebouncedClickListener(btnCopyWechat, this))
        val btnPhone = findViewById<MaterialButton>(R.id.btnPhone)
        btnPhone.setOnClickListener(DebouncedClickListener(btnPhone, this))

    }

    override fun setupListeners() {
        // Success and error both dismiss the dialog, but an error leaves the views unchanged and
        // shows no message.
        otherViewModel.getCustomService().observe(this) {
            when {
                it.isLoading -> {
                    LoadingDialog.show(this)
                }

                it.isSuccess -> {
                    LoadingDialog.dismiss()
                    // A success whose data is null fills nothing and keeps any earlier phone
                    // value.
                    it.data?.let { bean: CustomServiceBean ->
                        ImageLoader.instance.loadImage(
                            this, bean.qrCode, findViewById<AppCompatImageView>(R.id.iv_wechat)
                        )
                        findViewById<AppCompatTextView>(R.id.tv_wechat_name).text = bean.wechat
                        phone = bean.phone
                        findViewById<AppCompatTextView>(R.id.tv_phone).text = String.format(
                            getString(R.string.customer_service_phone_tip), phone
                        )
                    }
                }

                it.isError -> {
                    LoadingDialog.dismiss()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCopyWechat -> {
                val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Reads the text view rather than the bean, so before a successful load it copies
                // whatever that view currently holds.
                val clipData: ClipData = ClipData.newPlainText(
                    "Label", findViewById<AppCompatTextView>(R.id.tv_wechat_name).text
                )
                clipboardManager.setPrimaryClip(clipData)
                ToastHelper.showResource(R.string.copy_wechat_tip)
            }

            R.id.btnPhone -> {
                // 验证是否有卡
                if (!AppHelper.hasSim(this)) {
                    ToastHelper.showResource(R.string.SIMNotExistException)
                    return
                }
                val number = phone ?: return
                // ACTION_DIAL only opens the dialer with the number filled in, and the user must
                // still place the call.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.setData(Uri.parse("tel:$number"))
                startActivity(intent)
            }
        }
    }
}
