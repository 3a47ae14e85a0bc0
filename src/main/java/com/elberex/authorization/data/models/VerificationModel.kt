/*
 * Holds the state of one form row. Its fixed description is copied from the constructor into
 * read-only properties. The input, the drop-down choice, the hint and the error flag stay mutable,
 * so the form can change them as the user edits.
 */
package com.elberex.authorization.data.models

/**
 * One row of a verification or registration form. [formType] picks the row ("ui" header,
 * "text_input", "skip_btn", "btn"); [type] is the field it fills ("email", "phone", a profile
 * field, "form"); [inputType] decorates the input ("clearable", "password", "dropdown");
 * [categoryId] is the group or question behind a drop-down. [input] and the selection change as
 * the user fills the form; [hint] with [hasError] is the text shown under the input.
 */
class VerificationModel(
    viewType: String,
    titleText: String = "",
    subTitleText: String = "",
    fieldType: String = "",
    fieldValue: String = "",
    extInputType: String = "",
    val groupId: Int? = null,
    hint: String? = null,
    val isRequired: Boolean = false,
    val isFilled: Boolean = false,
) {
    val formType: String = viewType
    val title: String = titleText
    val description: String = subTitleText
    val type: String = fieldType
    var input: String = fieldValue
    val inputType: String = extInputType
    /**
     * Read through a getter, so it always equals groupId.
     */
    val categoryId: Int? get() = groupId
    /**
     * Starts null; nothing in this class sets it.
     */
    var dropDownSelectedId: Int? = null
    var hint: String? = hint
    var hasError: Boolean = false
}
