/*
 * Answer option that Gson reads from "id", "text", "image" and "is_correct"; it is Serializable.
 */
package com.elberex.finaltest.data.common

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An option of a test question: its text, or a picture's url for a picture option, and whether it is a right one. */
class Option(
    @SerializedName("id") val id: Int,
    @SerializedName("text") val text: String?,
    @SerializedName("image") val image: String?,
    @SerializedName("is_correct") val isCorrectValue: Int
) : Serializable {
    /**
     * Only the value 1 counts as correct; 0, 2 or any other number reads as false.
     */
    val isCorrect: Boolean
        get() = isCorrectValue == 1
}
