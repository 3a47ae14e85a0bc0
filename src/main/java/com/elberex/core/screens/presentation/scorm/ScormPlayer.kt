/*
 * Unpacks the bundled player archive into the cache once and builds player URLs that point it at a
 * course directory. Local courses use the unpacked copy, and remote courses use the hosted player
 * on the content host.
 */
package com.elberex.core.screens.presentation.scorm

import android.content.Context
import android.net.Uri

import com.elberex.core.app.BaseApp
import com.elberex.core.providers.StringProvider
import com.elberex.core.screens.share_screen.utils.UnzipMapper
import com.elberex.core.utils.FileUtils
import com.elberex.screens.android.di.AppContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ScormPlayer @Inject constructor(@AppContext val context: Context) {

    companion object {

        const val ScormOnlineUrl = "content/scorm_player/android"
        const val ScormAssetFilePath = "scorm/player3_2_4.zip"
    }

    private val unzip = UnzipMapper()
    /**
     * The target is the cache directory plus the asset path without .zip, for example
     * cacheDir/scorm/player3_2_4.
     */
    private val directory = File(
        context.cacheDir, ScormAssetFilePath.substringBeforeLast(".")
    )

    private val stringProvider: StringProvider = BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)

    private fun preparePlayer() {
        // Extraction runs only when the directory is absent, so every later call reuses the
        // existing copy.
        if (!directory.exists()) {
            val stream = context.assets.open(ScormAssetFilePath)
            unzip.unzipInputStream(stream, directory.absolutePath)
        }
    }

    fun getScormUri(uri: String): String {
        preparePlayer()
        return if (FileUtils.isLocal(uri)) {
            "file:///$directory/player.htm?courseDirectory=$uri&mode=normal"
        } else {
            // Only the path of a remote URL is passed, so a URL with path /c/x gives
            // courseDirectory=/c/x on the string provider's host.
            val path = Uri.parse(uri).path
            val host = stringProvider.getContentWebLink()
            "$host/$ScormOnlineUrl/player.htm?courseDirectory=$path&mode=normal"
        }
    }
}
