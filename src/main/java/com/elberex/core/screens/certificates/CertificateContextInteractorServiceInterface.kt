package com.elberex.core.screens.certificates

/** Shares certificate images with other apps. */
interface CertificateContextInteractorServiceInterface {
    /** Offers the downloaded image of the certificate at [url] to the share chooser. */
    fun shareCertificate(url: String)
}
