/*
 * Converts the WebView's certificate to an X509Certificate: the platform supplies it directly from
 * Android 10, and older versions rebuild it from the saved state.
 */
package com.elberex.core.utils

import android.net.http.SslCertificate
import android.os.Build
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * The X.509 form of a WebView's [SslCertificate], so the app's trust manager can check it.
 */
object SupportSslCertificate {

    /** Null when the certificate carries no X.509 data. */
    fun getX509Certificate(certificate: SslCertificate): X509Certificate? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 (Q) and newer return it directly.
            return certificate.x509Certificate
        }
        // On older versions the encoded certificate is read from the state bundle; if the bundle
        // holds no bytes, the result is null.
        val bytes = SslCertificate.saveState(certificate).getByteArray("x509-certificate") ?: return null
        // Bytes that parse to another kind of certificate also give null.
        return CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(bytes)) as? X509Certificate
    }
}
