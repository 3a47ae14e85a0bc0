package com.elberex.core.data

/** A headline ([titleText], in the colour [textColor]) over a description. */
class TitleDescriptionComponent(
    val titleText: String,
    val descriptionText: String?,
    val textColor: Int
) : Component
