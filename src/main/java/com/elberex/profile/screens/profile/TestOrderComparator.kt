/*
 * Sorts attestation tests ascending by their order field.
 */
package com.elberex.profile.screens.profile

import com.elberex.attestation.data.db.tests.Test
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class TestOrderComparator : Comparator<Test> {
    override fun compare(o1: Test, o2: Test): Int {
        return compareValues(o1.order, o2.order)
    }
}
