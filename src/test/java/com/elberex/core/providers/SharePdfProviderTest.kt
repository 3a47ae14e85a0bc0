/*
 * Checks that sharing a PDF starts a chooser whose inner intent streams a FileProvider URI for a
 * copy of the downloaded file, named after the title. The provider is registered by hand with the
 * package manager and created through Robolectric, so that content URIs under the app's authority
 * resolve in the test. The download is faked by writing bytes to the path
 * FileDownloadStateProvider gives for the file's url. The URI's last segment is checked, and its
 * content is read back through the content resolver.
 */
package com.elberex.core.providers

import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import androidx.core.content.FileProvider
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** C25: PDF share: the downloaded PDF is shared as a copy named after its title in Latin letters. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SharePdfProviderTest {

    @Test
    fun theDownloadedPdfIsSharedUnderItsTitle() {
        val app = BaseApp.getApplication()
        // The app's FileProvider, as the manifest declares it.
        val info = ProviderInfo().apply {
            authority = app.packageName + ".provider"
            packageName = app.packageName
            name = FileProvider::class.java.name
            applicationInfo = app.applicationInfo
            grantUriPermissions = true
            // FileProvider reads its allowed roots from this paths resource and cannot map a file
            // outside them to a URI.
            metaData = Bundle().apply { putInt("android.support.FILE_PROVIDER_PATHS", R.xml.file_provider_paths) }
        }
        shadowOf(app.packageManager).addOrUpdateProvider(info)
        Robolectric.buildContentProvider(FileProvider::class.java).create(info)
        val url = "https://example.com/files/report.pdf"
        // The bytes written only have to match the read-back at the end of the test.
        File(app.assembly.getInstance(FileDownloadStateProvider::class.java).getLocalFile(ApiFile(url, 0)))
            .writeText("%PDF-1.4")

        app.assembly.getInstance(SharePdfProvider::class.java).sharePdf("Отчёт за март", url)

        val chooser = shadowOf(app).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", share.type)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The Cyrillic title must come out in Latin letters, with spaces turned into underscores
        // and .pdf appended.
        assertEquals("Otchet_za_mart.pdf", uri.lastPathSegment)
        assertEquals("%PDF-1.4", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }
}
