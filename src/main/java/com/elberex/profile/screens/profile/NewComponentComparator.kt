/*
 * Puts components marked IsNewComponent ahead of the rest by comparing the two booleans in swapped
 * order, as false sorts before true.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsNewComponent
import java.util.Comparator
import kotlin.comparisons.compareValues

// New components first.
internal class NewComponentComparator : Comparator<ComponentData> {
    override fun compare(o1: ComponentData, o2: ComponentData): Int {
        return compareValues(o2.contains(IsNewComponent), o1.contains(IsNewComponent))
    }
}
