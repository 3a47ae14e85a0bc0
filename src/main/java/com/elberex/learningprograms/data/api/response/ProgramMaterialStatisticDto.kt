package com.elberex.learningprograms.data.api.response

/** A user's statistics of a program's material: the [percent] done and the [duration] spent on it, in seconds (null: unknown). */
class ProgramMaterialStatisticDto(val percent: Int?, val duration: Int?)
