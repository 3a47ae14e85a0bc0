package com.elberex.learningprograms.data.db.tables

import java.io.Serializable

/** A material's place in its section: its [order] and whether it must be passed before the next ones. */
class MaterialLight(
    val id: Int = 0,
    val order: Int = 0,
    val isRequired: Boolean = false,
) : Serializable
