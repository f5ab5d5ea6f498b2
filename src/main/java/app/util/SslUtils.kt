/*
 * Builds a TLS SSLContext and returns its socket factory together with the X509 trust manager it
 * was initialized with. Trust comes from an explicit manager if given, else from a key store
 * filled with the given X.509 certificate streams, else from the platform default. Client keys
 * come from an optional password-protected BKS stream. Certificate parsing failures surface as
 * IllegalArgumentException, while key store failures quietly leave the context without client
 * keys.
 */
package app.util

import java.io.IOException
import java.io.InputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SslUtils {

    /**
     * Both fields stay null until buildSslConfigWithKeys fills them together from the same
     * context.
     */
    class SslConfig {
        var socketFactory: SSLSocketFactory? = null
        var trustManager: X509TrustManager? = null
    }

    private val AllowAllHostnameVerifier = HostnameVerifier { hostname, session -> true }

    /**
     * Platform default trust manager, used when no certificates are given.
     */
    private fun systemTrustManager(): X509TrustManager? {
        val trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null key store makes the factory use the platform's default trusted certificates.
        trustManagerFactory.init(null as KeyStore?)
        return findX509TrustManager(trustManagerFactory.trustManagers)
    }

    fun buildSslConfig(vararg certificates: InputStream): SslConfig {
       return buildSslConfigWithKeys(null, null, null, *certificates)
    }

    fun createTrustManagers(vararg certificates: InputStream): Array<TrustManager>? {
        // Null, rather than an empty array, tells buildSslConfigWithKeys to fall back to the
        // system trust manager.
        if (certificates.isEmpty()) {
            return null
        }

        var trustManagers: Array<TrustManager>? = null

        try {
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            keyStore.load(null)

            certificates.forEachIndexed { index, inputStream ->
                val certificate = certificateFactory.generateCertificate(inputStream)
                // Aliases are the stream positions "0", "1" and so on, so each certificate gets a
                // distinct entry.
                keyStore.setCertificateEntry(index.toString(), certificate)
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            val trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)
            trustManagers = trustManagerFactory.trustManagers

        } catch (e: Exception) {
            // Any failure closes every given stream and is rethrown, so the given certificates
            // are never silently replaced by the system trust manager.
            certificates.forEach { stream ->
                try {
                    stream.close()
                } catch (closeError: IOException) {
                    closeError.printStackTrace()
                }
            }
            throw IllegalArgumentException(e)
        }

        return trustManagers
    }

    fun buildSslConfigWithKeys(trustManager: X509TrustManager?,
                               bksFile: InputStream?,
                               password: String?,
                               vararg certificates: InputStream): SslConfig {
        val sslConfig = SslConfig()

        try {
            val keyManagers = createKeyManagers(bksFile, password)
            val trustManagers = createTrustManagers(*certificates)
            // An explicit manager wins; otherwise the first X509 manager built from the
            // certificates, or the platform default when no certificates were given.
            val x509TrustManager = trustManager
                    ?: if (trustManagers == null) systemTrustManager() else findX509TrustManager(trustManagers)

            val sslContext = SSLContext.getInstance("TLS")

            // Null key managers mean no client certificate is presented; a null SecureRandom uses
            // the default source.
            sslContext.init(keyManagers, arrayOf(x509TrustManager), null)

            sslConfig.socketFactory = sslContext.socketFactory
            sslConfig.trustManager = x509TrustManager

        } catch (e: NoSuchAlgorithmException) {
            // Both failures are rethrown as AssertionError instead of returning a config with null
            // fields.
            throw AssertionError(e)
        } catch (e: KeyManagementException) {
            throw AssertionError(e)
        }

        return sslConfig
    }

    fun createKeyManagers(bksFile: InputStream?, password: String?): Array<KeyManager>? {
        return if (bksFile == null || password == null) {
            null
        } else {
            try {
                val clientKeyStore = KeyStore.getInstance("BKS")
                // The same password unlocks both the key store and the private keys inside it.
                val pwd = password.toCharArray()
                clientKeyStore.load(bksFile, pwd)

                val keyManagerFactory = KeyManagerFactory
                        .getInstance(KeyManagerFactory.getDefaultAlgorithm())
                val pwd1 = password.toCharArray()
                keyManagerFactory.init(clientKeyStore, pwd1)
                keyManagerFactory.keyManagers
            } catch (e: Exception) {
                e.printStackTrace()
                // A wrong password or unreadable stream is logged and gives null, so the context
                // is built without client keys; the BKS stream is not closed here.
                null
            }
        }
    }

    fun findX509TrustManager(trustManagers: Array<TrustManager>): X509TrustManager? {
        for (trustManager in trustManagers) {
            // The first X509TrustManager in the array wins; null is returned if there is none.
            if (trustManager is X509TrustManager) return trustManager
        }

        return null
    }
}
