package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.data.db.tables.ProgramMaterialVideoInteraction

/**
 * Orders video interactions by ascending timestamp. compareValues treats a null value as smaller
 * than any non-null one.
 */
private class TimestampComparator : Comparator<ProgramMaterialVideoInteraction> {
    override fun compare(o1: ProgramMaterialVideoInteraction, o2: ProgramMaterialVideoInteraction): Int {
        return compareValues(o1.timestamp, o2.timestamp)
    }
}
