/*
 * Converts the server's image and file DTOs into the app's Image and ApiFile types, keeping each
 * size that is present.
 */
package com.elberex.core

import com.elberex.common_api.data.network.FileDto
import com.elberex.common_api.data.network.ImageDto
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image

/** The image of the server's sizes ("sm", "md", "lg", "origin"). */
fun ImageDto.toImage(): Image = Image().also {
    it.small = sm?.toApiFile()
    it.medium = md?.toApiFile()
    it.large = lg?.toApiFile()
    it.origin = origin?.toApiFile()
}

/**
 * A missing size becomes 0 bytes.
 */
fun FileDto.toApiFile(): ApiFile = ApiFile(url, size ?: 0)
