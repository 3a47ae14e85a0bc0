/*
 * Describes one answer field of a task. Its input kind is the sealed Type, so a `when` over Text,
 * File and Chooser must cover all three, and each kind carries its own settings. The history
 * details screen reads name as the question text and looks up Option.text for the chosen option
 * ids.
 */
package com.elberex.tasks.data.model

/** An answer field of a task: its input [type], place ([order]), question ([name]) and [hint]. */
data class FieldModel(
    val id: Int,
    val type: Type,
    val order: Int,
    val name: String,
    val hint: String,
    val isRequired: Boolean
) {
    sealed class Type {
        /** A typed answer; [isSearchedInput]: the value may also be scanned (barcode or QR). */
        data class Text(
            val keyboardId: Int,
            val format: Format,
            val isSearchedInput: Boolean
        ) : Type() {
            /**
             * Another name for isSearchedInput, so the two always agree.
             */
            val scan: Boolean get() = isSearchedInput

            enum class Format { Text, Number, Email, Phone, Date }
        }

        /** A picked file or image; it may have to carry where it was taken, or come from the camera only. */
        data class File(
            val keyboardId: Int,
            val format: Format,
            val isCompileGeolocation: Boolean,
            val isCameraOnly: Boolean
        ) : Type() {
            /**
             * These two getters return the flags above under shorter names.
             */
            val geolocation: Boolean get() = isCompileGeolocation
            val cameraOnly: Boolean get() = isCameraOnly

            enum class Format { All, Image }
        }

        /** A choice among [options], one or several ([multiple]), with a comment when allowed. */
        data class Chooser(
            val keyboardId: Int,
            val options: List<Option>,
            val isMultipleChoiceAllowed: Boolean,
            val displayAsDropdown: Boolean,
            val isCommentAllowed: Boolean
        ) : Type() {
            val multiple: Boolean get() = isMultipleChoiceAllowed

            data class Option(val id: Int, val text: String)
        }
    }
}
