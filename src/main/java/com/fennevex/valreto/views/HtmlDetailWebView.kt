/*
 * WebView whose init enables JavaScript and DOM storage and prefers cached content over the
 * network. It also fits wide pages to the view and, on Lollipop and later, blocks mixed content.
 * The init then installs a client that lets four SSL error kinds proceed only for a pinned
 * certificate, and loads a blank page. isTrustedCertificate backs that client by comparing the
 * SHA-256 digest of the server certificate with a fixed 32-byte value.
 */
package com.fennevex.valreto.views

import android.annotation.SuppressLint
import android.content.Context
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.Arrays

@SuppressLint("SetJavaScriptEnabled")
class HtmlDetailWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    init {
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.domStorageEnabled = true
        // A wide viewport plus overview mode loads the page zoomed out so its full width fits the
        // view.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // mixedContentMode exists only from Lollipop. With it, http subresources are blocked inside
            // https pages.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
                // Same rule as CertificateWebViewClient in Html5Webview: only these four error
                // kinds can proceed, and only on a digest match, and all others cancel.
                if (error.primaryError == SslError.SSL_DATE_INVALID || error.primaryError == SslError.SSL_EXPIRED || error.primaryError == SslError.SSL_INVALID || error.primaryError == SslError.SSL_UNTRUSTED) {
                    val certificate = error.certificate;
                    if( isTrustedCertificate(certificate) ){
                        handler.proceed();
                        return;
                    }
                }
                handler.cancel()
            }
        }
        // Gives the view an empty document as soon as it is constructed.
        loadUrl("about:blank")
    }

    /**
     * Returns false when the bundle lacks the certificate bytes or when parsing or hashing throws,
     * so any failure rejects the certificate.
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

            false
        }
    }
}
