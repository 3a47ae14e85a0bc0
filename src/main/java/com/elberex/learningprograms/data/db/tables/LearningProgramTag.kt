/*
 * Tags compare by id only, so two tags with id 3 named "a" and "b" count as one in a set.
 */
package com.elberex.learningprograms.data.db.tables

import java.io.Serializable

/** A tag of a program; equal by id. */
class LearningProgramTag(val id: Int = 0, val name: String = "") : Serializable {
    override fun equals(other: Any?): Boolean = other is LearningProgramTag && other.id == id

    override fun hashCode(): Int = id
}
