package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.ApiFile
import java.io.Serializable

/** An interaction of a video material: shown at [timestamp] (seconds) of the video, of [type] "mcq", "select_image", "dnd" or "video". */
class ProgramMaterialVideoInteraction(
    val id: Int = 0,
    val type: String = "",
    val name: String = "",
    val timestamp: Long = 0,
    val points: Int = 0,
    /** The clip of a "video" interaction and its length in seconds. */
    val video: ApiFile? = null,
    val duration: Float = 0f,
    val isRequired: Boolean = false,
    /** The question of an "mcq", "select_image" or "dnd" interaction and its options. */
    val question: String? = null,
    val options: List<ProgramMaterialTestQuestionOption>? = null,
) : Serializable
