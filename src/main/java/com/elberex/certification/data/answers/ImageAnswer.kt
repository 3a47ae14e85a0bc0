/*
 * Wraps its picture in an ImagePreview so the answers list can show it.
 */
package com.elberex.certification.data.answers

import com.elberex.commonresources.data.api.Image

/** An option of a choice question given as a picture. */
class ImageAnswer(id: Int, image: Image, correct: Boolean) : ToggleAnswer(id, correct) {
    val imagePreview = ImagePreview(image)
}
