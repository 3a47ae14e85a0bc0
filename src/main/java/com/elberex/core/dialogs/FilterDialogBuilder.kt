/*
 * Shows a multi-choice filter dialog that writes each tick straight into FilterItem.checked and
 * hands the same array to the callback on Save. The earlier states are captured first, so any
 * dismissal without Save restores them. On tablets the shown dialog is moved to the top-end
 * corner.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.view.Gravity
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dp
import com.elberex.core.utils.DialogUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class FilterDialogBuilder(val context: Context) {

    private val isTablet = BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.java, IsTablet::class.java)

    fun build(items: Array<FilterItem>, callback: (Array<FilterItem>) -> Unit) {
        val checkedHistory = items.map { it.checked }
        var isPositiveButtonPressed = false

        val dialog = MaterialAlertDialogBuilder(context)
            .setMultiChoiceItems(items.map { it.name }.toTypedArray(),
                                 items.map { it.checked }.toBooleanArray())
            { _, index, isChecked -> items[index].checked = isChecked }
            .setOnDismissListener {
                // Dismissal also follows a Save click, so this flag stops the saved choice from
                // being rolled back.
                if (!isPositiveButtonPressed) {
                    checkedHistory.forEachIndexed { i, v -> items[i].checked = v }
                }
            }
            .setPositiveButton(R.string.common_save_button) { _, _ ->
                isPositiveButtonPressed = true

                // All items checked is treated as no filter; for example, with three items all
                // ticked, each is cleared before the callback runs.
                if (items.all { it.checked }) {
                    items.forEach { it.checked = false }
                }

                callback(items)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()

        if (isTablet) {
            // Only tablets get the repositioning, with the second offset set to 56 dp converted to
            // pixels.
            DialogUtils.dialogToPositionWithGravity(dialog, Gravity.TOP or Gravity.END, 0, dp(context, 56f).toInt())
        }
    }
}
