/*
 * Shows a web page in an Html5Webview, opened through the companion start method with a URL and a
 * title passed as intent extras. The title goes into the toolbar. Downloads go to an external
 * ACTION_VIEW handler. Back presses step through the page history before closing the activity. The
 * page and WebView timers are paused and resumed along with the activity lifecycle.
 */
package com.fennevex.valreto.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent

import app.util.ToolbarHelper

import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.views.Html5Webview

import kotlinx.android.synthetic.main.activity_webview.*

class WebviewActivity : BaseActivity() {

    private var layoutId: Int = R.layout.activity_webview

    override fun getLayoutId(): Int {
        return layoutId
    }

    // The extra keys written here must match the ones read in initViews.
    companion object WebviewLauncher {

        fun start(context: Context, url: String, title: String) {
            val starter = Intent(context, WebviewActivity::class.java)
            starter.putExtra("url_key", url)
            starter.putExtra("title_key", title)
            context.startActivity(starter)
        }
    }

    override fun initViews() {

        val url = intent.getStringExtra("url_key")
        // The title is forced non-null, so starting without a title extra throws. The URL is not
        // forced.
        val title = intent.getStringExtra("title_key")!!

        ToolbarHelper.applyTitleOnly(this,title)

        // Downloads are handed to an external app
        h5_webview.setDownloadListener { url, _, _, _, _ ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        h5_webview.loadUrl(url)
    }

    override fun setupListeners() {

    }
    // Back presses reported through onBackPressed are handled the same way as those in onKeyDown.
    override fun onBackPressed() {
        if (h5_webview.canGoBack()) {
            h5_webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (h5_webview.canGoBack()) {
                h5_webview.goBack();
                // Returning true consumes the key, so the activity stays open while there is
                // history to go back to.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    override fun onPause() {
        h5_webview.onPause()
        // pauseTimers affects every WebView in the process, so onResume must call resumeTimers to
        // restore them.
        h5_webview.pauseTimers()
        super.onPause()
    }

    override fun onResume() {
        h5_webview.onResume()
        h5_webview.resumeTimers()
        super.onResume()
    }


}
