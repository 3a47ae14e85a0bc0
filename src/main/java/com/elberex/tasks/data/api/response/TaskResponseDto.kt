package com.elberex.tasks.data.api.response

/** The task of a reply (GET tasks/{id} and POST tasks/{id}/answers). */
class TaskResponseDto(val task: TaskDto?)
