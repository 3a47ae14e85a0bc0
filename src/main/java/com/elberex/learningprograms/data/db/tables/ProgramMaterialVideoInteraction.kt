package com.elberex.learningprograms.data.db.tables

import java.io.Serializable

/** An interaction of a video material: shown at [timestamp] (seconds) of the video, of [type] "mcq", "dnd" or "video". */
class ProgramMaterialVideoInteraction(
    val id: Int = 0,
    val type: String = "",
    val name: String = "",
    val timestamp: Long? = null,
    val points: Int = 0,
) : Serializable
