/*
 * Describes the tasks module, whose default title comes from the tasks_module_title string
 * resource.
 */
package com.elberex.tasks

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription

class TasksModuleDescription(id: Int) : ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context): String = context.getString(R.string.tasks_module_title)
}
