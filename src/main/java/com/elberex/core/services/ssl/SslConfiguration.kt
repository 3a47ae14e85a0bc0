package com.elberex.core.services.ssl

import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

/** The TLS setup of the app's connections: the context and the trust manager it was made with. */
class SslConfiguration(
    val sslContext: SSLContext,
    val trustManager: X509TrustManager
)
