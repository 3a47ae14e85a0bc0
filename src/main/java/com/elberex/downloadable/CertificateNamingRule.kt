/*
 * Places certificate files in a subfolder of filesDir, which FileNamingRule creates on first use.
 */
package com.elberex.downloadable

import android.content.Context
import java.io.File

/** Certificate images, in the app's files ("certificates" folder). */
class CertificateNamingRule(private val context: Context) : FileNamingRule() {
    override val directory: File get() = File(context.filesDir, "certificates")
}
