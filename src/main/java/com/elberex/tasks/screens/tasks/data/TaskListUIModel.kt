package com.elberex.tasks.screens.tasks.data

import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel

/** A row of the available tasks: the task under its [category]. */
data class TaskListUIModel(val task: TaskModel, val category: CategoryModel)
