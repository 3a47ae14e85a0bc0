package com.elberex.core.data.beans

/** The user's stored profile data: their answers to the company's registration form. */
class ProfileDataBean(val id: Int, val formAnswers: List<FormAnswer>?) {
    /** The answer to the form's question [id], named [name]. */
    class FormAnswer(val id: Int, val name: String, val answer: String?)
}
