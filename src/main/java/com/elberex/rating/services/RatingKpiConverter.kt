/*
 * Builds the KPI list's data for one user: a single group component with the summed points, mapped
 * to one component per KPI entry.
 */
package com.elberex.rating.services

import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.rating.services.dtos.KpiDto

/**
 * Puts a user's KPI points in one group for the KPI list: the group row has the total points,
 * each item its own points and date; items with a link are clickable, on the viewer's own
 * profile only. No KPI gives no group.
 */
class RatingKpiConverter {

    fun mapKpi(isCurrentUser: Boolean, kpi: List<KpiDto>): Map<ComponentData, List<ComponentData>> {
        if (kpi.isEmpty()) return emptyMap()
        val group = ComponentData().apply {
            +IdComponent(GROUP_ID)
            +IsGroupComponent
            +PointsComponent(kpi.sumOf { it.points })
        }
        // Newest first; the sort is stable, so entries with equal dates keep the server's order. A
        // date of 0 or less gets no timestamp, and 60 seconds becomes 60000 ms.
        val items = kpi.sortedByDescending { it.date }.map { dto ->
            ComponentData().apply {
                +IdComponent(dto.id)
                +TitleComponent(dto.name)
                +PointsComponent(dto.points)
                // dates come in seconds
                if (dto.date > 0) +TimestampComponent(dto.date * 1000)
                if (isCurrentUser && !dto.link.isNullOrEmpty()) +ClickableComponent
            }
        }
        return mapOf(group to items)
    }

    private companion object {
        /** Apart from KPI ids, which are positive. */
        const val GROUP_ID = -1
    }
}
