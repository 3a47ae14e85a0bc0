package com.elberex.tasks_api

import com.elberex.tasks.data.repository.TaskDraftRepository
import com.elberex.tasks.data.repository.TaskRepository
import javax.inject.Inject

/** The tasks feature's data, for the module's support services: its tasks and its drafts. */
class TaskFeatureApi @Inject constructor(
    val repository: TaskRepository,
    val draftRepository: TaskDraftRepository
)
