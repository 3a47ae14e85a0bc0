/*
 * Opens the "tasks" database through BaseDaoProvider, with its version taken from
 * DatabaseVersions.Tasks and no cursor factory. It lists the ORMLite table classes the database is
 * built from: tasks, their fields, drafts and draft answers.
 */
package com.elberex.tasks

import android.content.Context
import com.elberex.core.DatabaseVersions
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.screens.android.di.AppContext
import com.elberex.tasks.data.db.tables.TaskAnswerDraftTable
import com.elberex.tasks.data.db.tables.TaskDraftTable
import com.elberex.tasks.data.db.tables.TaskFieldTable
import com.elberex.tasks.data.db.tables.TaskTable
import javax.inject.Inject
import javax.inject.Singleton

/** The "tasks" database: opened tasks and their fields (the offline copy), drafts and their answers. */
@Singleton
class TasksDaoProvider @Inject constructor(@AppContext context: Context) :
    BaseDaoProvider(context, "tasks", null, DatabaseVersions.Tasks) {

    /**
     * The four table classes handed to BaseDaoProvider; all of them are annotated ORMLite tables.
     */
    override fun getTables(): Array<Class<out Any>> = arrayOf(
        TaskTable::class.java,
        TaskFieldTable::class.java,
        TaskDraftTable::class.java,
        TaskAnswerDraftTable::class.java
    )
}
