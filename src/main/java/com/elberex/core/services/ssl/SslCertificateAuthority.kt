/*
 * Collects extra certificates into an in-memory key store and turns them into a TLS context plus
 * the matching trust manager. Server chains are checked against the system authorities first and
 * fall back to the added certificates only when the system rejects them. With no added
 * certificates the system trust manager is used unchanged.
 */
package com.elberex.core.services.ssl

import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Builds an [SslConfiguration] that trusts the system's certificate authorities and, when any are
 * added, the app's own (X.509 certificates shipped in assets/certs).
 */
class SslCertificateAuthority {
    /**
     * load(null, null) initializes an empty key store; without it setCertificateEntry throws
     * KeyStoreException.
     */
    private val customCertificates = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }

    /** Adds the certificate read from [inputStream] under the name [key]. */
    fun addCustomCertificate(inputStream: InputStream, key: String) {
        // Reusing a key replaces the earlier entry, and unparsable input throws
        // CertificateException. The stream is not closed here, so the caller still owns it.
        customCertificates.setCertificateEntry(key, CertificateFactory.getInstance("X.509").generateCertificate(inputStream))
    }

    fun build(): SslConfiguration {
        val system = trustManager(null)
        val trustManager = if (customCertificates.size() == 0) system else SystemOrCustom(system, trustManager(customCertificates))
        // Null key managers mean no client certificate is offered; a null random source selects
        // the default SecureRandom.
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
        return SslConfiguration(context, trustManager)
    }

    /** The default trust manager over [keyStore]; null gives the system's authorities. */
    private fun trustManager(keyStore: KeyStore?): X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()

    /** Trusts a chain that either the system's or the app's authorities accept. */
    private class SystemOrCustom(
        private val system: X509TrustManager,
        private val custom: X509TrustManager
    ) : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
            system.checkClientTrusted(chain, authType)

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            try {
                system.checkServerTrusted(chain, authType)
            } catch (e: CertificateException) {
                // If the custom check also fails, its exception propagates and the system's
                // exception is dropped.
                custom.checkServerTrusted(chain, authType)
            }
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> = system.acceptedIssuers + custom.acceptedIssuers
    }
}
