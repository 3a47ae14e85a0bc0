package com.elberex.certification.data

import com.elberex.certification.data.answers.Item

/** A choice question; with [multipleAnswers] several options may be picked. */
class McqQuestion(
    id: Int,
    title: String?,
    items: List<Item>,
    hint: String?,
    val multipleAnswers: Boolean
) : Question<Item>(id, title, hint, items)
