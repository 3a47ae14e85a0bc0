/*
 * Builds the card data for a learning program, with a status taken from the server's string, a
 * progress bar, a "new" mark and a mark for downloaded materials.
 */
package com.elberex.core.screens.profile

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasMaterialsComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.StatusWithTextComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.view.results_widget.LearningProgramItem
import javax.inject.Inject

/**
 * A learning program as a card: its status ("completed", "appointed", "in_progress", "fail",
 * "checking"), progress and "new" mark; programs with downloaded materials open offline.
 */
class ProgramWidgetDtoToComponentDataMapper @Inject constructor(
    private val iconProvider: ContentIconProvider
) {
    /**
     * The type is always "learning_program", whatever contentType is.
     */
    fun map(item: LearningProgramItem?): ComponentData = ComponentData {
        // A null item yields ComponentData with nothing added.
        item ?: return@ComponentData
        +IdComponent(item.id)
        +TypeStringComponent("learning_program")
        +ModuleComponent(item.moduleId, item.baseUrl)
        +TitleComponent(item.name)
        +ImageComponent(item.imageMedium ?: item.imageOrigin)
        +ImageErrorComponent(iconProvider.getIcon(item.contentType ?: "learning_program"))
        // Only new == 1 counts as new.
        if (item.new == 1) +IsNewComponent
        // hasDevices adds the mark that the program has materials on the device.
        if (item.hasDevices) +HasMaterialsComponent
        // The same status is passed as both the state and the text; an unknown or null status adds
        // no status at all.
        status(item.status)?.let { +StatusWithTextComponent(it, it, null) }
        // Progress is read out of 100, e.g. 40 draws 40 of 100; 0 or less adds no bar.
        if (item.progress > 0) +ProgressComponent(item.progress.toFloat(), 100f)
    }

    /**
     * Any string other than the five listed, and null, maps to null.
     */
    private fun status(status: String?): StatusMaterial? = when (status) {
        "completed" -> StatusMaterial.SUCCESS
        "appointed" -> StatusMaterial.ASSIGNED
        "in_progress" -> StatusMaterial.IN_PROGRESS
        "fail" -> StatusMaterial.FAILURE
        "checking" -> StatusMaterial.ON_CHECKING
        else -> null
    }
}
