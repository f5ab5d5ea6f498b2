/*
 * WebView that sets up its own progress bar, settings and clients while it is constructed. The
 * init block calls initViews, which adds a thin ProgressView as a child view and then applies
 * initSettings. initViews also installs ProgressChromeClient, which moves the bar during loading
 * and hides it at 100. Its other client, CertificateWebViewClient, lets a page with certain SSL
 * errors load only when the server certificate's SHA-256 digest equals a fixed value. That client
 * also keeps URLs with no scheme or the nativeapi scheme from loading.
 */
package com.fennevex.valreto.views

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.fennevex.valreto.R
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.Arrays

class Html5Webview @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attributeSet, defStyleAttr) {

    /**
     * Set in initViews during construction, so it exists before either client can call back into
     * it.
     */
    lateinit var progressView: ProgressView

    init {
        initViews()
    }

    fun initViews() {
        progressView = ProgressView(context)

        // Full width and 4 density-independent pixels tall.
        progressView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 4f))
        progressView.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
        // Shows 10 until the first onProgressChanged call replaces it.
        progressView.setProgress(10)
        addView(progressView)
        initSettings()
        webChromeClient = ProgressChromeClient()
        webViewClient = CertificateWebViewClient()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initSettings() {
        settings.javaScriptEnabled = true
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and only goes to
        // the network when nothing is cached.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.domStorageEnabled = true
        settings.setAppCacheEnabled(true)
        // App cache files go under the app's cache directory and web databases under the private
        // "db" directory returned by getDir.
        settings.setAppCachePath(context.applicationContext.cacheDir.path)
        settings.databaseEnabled = true
        settings.setDatabasePath(context.applicationContext.getDir("db", Context.MODE_PRIVATE).path)
    }

    fun dpToPx(c: Context, dp: Float): Int {
        val scale = c.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 4dp at density 2.625 gives
        // 10.5 + 0.5 = 11 px.
        return (dp * scale + 0.5f).toInt()
    }

    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the bar is set GONE rather than filled, and this class never sets it back to
            // VISIBLE.
            if (newProgress == 100)
                progressView.visibility = View.GONE
            else
                progressView.setProgress(newProgress)
            super.onProgressChanged(view, newProgress)
        }
    }

    inner class CertificateWebViewClient: WebViewClient() {
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            Log.e("TTT", "onReceivedSslError")
            // proceed() is called only for these four error kinds and only when the pin matches.
            // In every other case the load is cancelled.
            if (error.primaryError == SslError.SSL_DATE_INVALID || error.primaryError == SslError.SSL_EXPIRED || error.primaryError == SslError.SSL_INVALID || error.primaryError == SslError.SSL_UNTRUSTED) {
                val certificate = error.certificate;
                if( isTrustedCertificate(certificate) ){
                    handler.proceed();
                    return;
                }
            }
            handler.cancel()
        }

        /**
         * Rebuilds an X.509 certificate from the bundle that SslCertificate.saveState produces. It
         * hashes the certificate's encoded form with SHA-256 and compares those 32 bytes with the
         * fixed array.
         */
        fun isTrustedCertificate(certificate: SslCertificate): Boolean {
            val cert = byteArrayOf(
                -116, -71, 79, 2, -35, -82, 74, 77, 95, 2, -128, 121, 15, -26, -87, -89,
                -38, -106, 71, -42, 76, 125, -26, 70, -11, 95, 66, 14, 107, 9, 84, -75
            )
            //신뢰할 만한 인증서를 생성하고, 만들어진 인증서에 대해서 확인하면 됩니다
            val bundle = SslCertificate.saveState(certificate)
            val bytes =
                bundle.getByteArray("x509-certificate") ?: return false
            val x509Cert: Certificate?
            return try {
                x509Cert = CertificateFactory.getInstance("X.509")
                    .generateCertificate(ByteArrayInputStream(bytes))
                val md = MessageDigest.getInstance("SHA-256")
                Arrays.equals(md.digest(x509Cert.encoded), cert)
            } catch (e: Exception) {

                // A parsing or digest failure counts as no match.
                return false
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.e("TTT", "shouldOverrideUrlLoading 0")
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            // Returning true tells the WebView the URL was handled, so it is not loaded; that
            // happens here for URLs with no scheme and for the nativeapi scheme.
            if (TextUtils.isEmpty(scheme)) return true
            // http, https and any other scheme go to the base class, which leaves loading to the
            // WebView.
            when (scheme) {
                "nativeapi" -> {
                    return true
                }
                "http", "https" -> {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

    }

}
