/*
 * Orders components ascending by the order of their OrderComponent entry; a component without one
 * yields null, which compareValues places before any number.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.data.ComponentData
import com.elberex.core.data.OrderComponent
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class ComponentOrderComparator : Comparator<ComponentData> {
    override fun compare(o1: ComponentData, o2: ComponentData): Int {
        return compareValues(
            o1.data.get(OrderComponent::class.java)?.let { it as? OrderComponent }?.order,
            o2.data.get(OrderComponent::class.java)?.let { it as? OrderComponent }?.order
        )
    }
}
