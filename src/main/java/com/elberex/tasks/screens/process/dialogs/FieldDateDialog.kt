/*
 * Shows a date picker opened on the current date and hands the chosen date to onPick as a
 * year-month-day string.
 */
package com.elberex.tasks.screens.process.dialogs

import android.app.DatePickerDialog
import android.content.Context

import com.elberex.common_utils.notification.Dialog

import java.util.Calendar

class FieldDateDialog(
    private val onPick: (String) -> Unit
) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        val c = Calendar.getInstance()
        return DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                onPick("%d-%02d-%02d".format(year, month + 1, day))
            },
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH)
        )
    }
}
