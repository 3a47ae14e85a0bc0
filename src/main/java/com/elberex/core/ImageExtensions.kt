/*
 * Converts the app's Image into the ImageModel of the newer screens and loads an ImageModel into
 * an ImageView. The loader picks the largest size that has a url.
 */
package com.elberex.core

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.view.image.ImageLoader

/** The image as the newer screens hold it; a missing size becomes an empty file. */
fun Image.toModel(): ImageModel = ImageModel(
    sm = small.toFileModel(),
    md = medium.toFileModel(),
    lg = large.toFileModel(),
    origin = origin.toFileModel(),
    site = FileModel(null),
)

/**
 * The JVM name keeps this Java entry point from clashing with the extension, which has the same
 * static signature.
 */
@JvmName("toModelOf")
fun toModel(image: Image): ImageModel = image.toModel()

/**
 * A missing file becomes an empty url with size 0, which setImage skips as "no image".
 */
private fun ApiFile?.toFileModel() = FileModel(this?.url.orEmpty(), this?.size ?: 0)

/**
 * Shows [source] (the largest size it has) in the view; [placeholder] (or nothing) is shown while
 * it loads and stays when there is no image or it can't be loaded.
 */
fun ImageView.setImage(source: ImageModel?, @DrawableRes placeholder: Int? = null) {
    // Sizes are tried from largest to smallest: with origin empty and lg set, lg is loaded. With
    // no url at all, the url is null.
    val url = source?.let { listOf(it.origin, it.lg, it.md, it.sm).firstOrNull { file -> file.url.isNotEmpty() }?.url }
    // The block sets the placeholder resource, or clears the image when there is none.
    ImageLoader.load(this, url) {
        if (placeholder != null) setImageResource(placeholder) else setImageDrawable(null)
    }
}
