package com.elberex.core.providers

import androidx.annotation.DrawableRes
import com.elberex.core.R
import javax.inject.Inject

/** The stub pictures of learning materials by subtype, for rows whose material has no image. */
class MaterialIconProvider @Inject constructor() {

    /** The light stub of a material of [type]: a document for files, the general stub otherwise. */
    @DrawableRes
    fun getIconLight(type: String): Int = when (type) {
        "pdf", "document", "longread" -> R.drawable.ic_material_document_bg_light
        "test" -> R.drawable.ic_content_tests
        else -> R.drawable.ic_stub_material_component
    }
}
