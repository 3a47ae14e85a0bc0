package com.elberex.certification.data.answers

/** A text option of a choice question. */
class McqAnswer(id: Int, val answer: String?, correct: Boolean) : ToggleAnswer(id, correct)
