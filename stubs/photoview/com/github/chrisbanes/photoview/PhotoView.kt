// Stand-in for com.github.chrisbanes:PhotoView (not served by Maven Central): an image view; the
// real one also zooms and pans with gestures.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** Shows an image, scaled to fit. */
class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /** A file's image is decoded here (the platform's decoder can't open files in this host). */
    override fun setImageURI(uri: Uri?) {
        if (uri?.scheme == "file") setImageBitmap(BitmapFactory.decodeFile(uri.path)) else super.setImageURI(uri)
    }
}
