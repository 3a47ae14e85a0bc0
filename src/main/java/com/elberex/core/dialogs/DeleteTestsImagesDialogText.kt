/*
 * Describes the text block of the dialog that deletes test images from the device, splitting one
 * alert across two resources: part one becomes the title, part two the description.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent

internal class DeleteTestsImagesDialogText(
    private val context: Context
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(0)
            val title = context.getString(R.string.tests_test_del_fr_device_alert_text_part1)
            +TitleComponent(title)
            val description = context.getString(R.string.tests_test_del_fr_device_alert_text_part2)
            +DescriptionComponent(description)
        }
    }
}
