/*
 * Turns a plain material card description into a component list that the material card views can
 * draw, adding a component only when its field has something to show.
 */
package com.elberex.core.data

import com.elberex.commonresources.data.StatusMaterial

/**
 * A material card described without components: its [name], [description], [date] text,
 * [statuses] (NEW shows the "new" mark, the first other one the status line), [progress] of
 * [maxProgress] and [type].
 */
class MaterialDataDs(
    val name: String,
    val description: String,
    val date: String,
    val statuses: List<StatusMaterial>,
    val progress: Int,
    val maxProgress: Int,
    val type: MaterialDataTypeDs
) {
    /** The same card as components (see com.elberex.core.view.AbstractMaterialComponentView.setMaterial). */
    fun toComponentData(): ComponentData = ComponentData {
        +TitleComponent(name)
        // An empty description adds no info line.
        if (description.isNotEmpty()) +InfoComponent(description)
        // With statuses [NEW, another status], both the new mark and a status line for the other
        // status appear; NEW alone gives the mark and no status line.
        if (StatusMaterial.NEW in statuses) +IsNewComponent
        // The same status fills both the status and the deadline state; an empty date leaves the
        // line without text.
        statuses.firstOrNull { it != StatusMaterial.NEW }?.let { +StatusWithTextComponent(it, it, date.takeIf(String::isNotEmpty)) }
        // Zero or negative progress adds no progress bar.
        if (progress > 0) +ProgressComponent(progress.toFloat(), maxProgress.toFloat())
    }
}
