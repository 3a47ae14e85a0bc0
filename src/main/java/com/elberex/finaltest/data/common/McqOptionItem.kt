package com.elberex.finaltest.data.common

/** One answer the user gave to a question: a picked option ([id]), or the text of a free-text answer. */
class McqOptionItem(val id: Int, val text: String? = null)
