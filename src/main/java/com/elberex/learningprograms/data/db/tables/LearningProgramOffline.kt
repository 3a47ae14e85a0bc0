package com.elberex.learningprograms.data.db.tables

import java.io.Serializable

/** A program's offline package in [quality] ("sd", "hd"): one file at [url] of [size] bytes. */
class LearningProgramOffline(
    val quality: String = "",
    val url: String = "",
    val size: Long = 0L,
) : Serializable
