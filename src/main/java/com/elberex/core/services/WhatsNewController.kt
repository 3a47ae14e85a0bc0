/*
 * Keeps a pending what's-new text and image in a private preferences file named whats_new; the
 * image is stored as Gson JSON.
 */
package com.elberex.core.services

import android.content.Context
import com.elberex.commonresources.data.api.Image
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps what is new in the build about to be installed, to show on the first start after it. */
@Singleton
class WhatsNewController @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("whats_new", Context.MODE_PRIVATE)

    /**
     * A null argument stores null under its key, which removes it; apply writes to disk in the
     * background.
     */
    fun setWhatsNewText(image: Image?, text: String?) {
        preferences.edit()
            .putString(TEXT, text)
            .putString(IMAGE, image?.let { Gson().toJson(it) })
            .apply()
    }

    val text: String? get() = preferences.getString(TEXT, null)

    private companion object {
        const val TEXT = "text"
        const val IMAGE = "image"
    }
}
