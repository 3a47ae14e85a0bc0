package com.elberex.learningprograms.data.db.tables

import java.io.Serializable

/** A file attached to an open question's answer: uploaded, known to the server by [token]. */
class MaterialQuestionFile(val id: String, val token: String, val size: Long) : Serializable
