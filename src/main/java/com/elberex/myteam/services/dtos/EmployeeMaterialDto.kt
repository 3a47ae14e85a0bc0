package com.elberex.myteam.services.dtos

/**
 * A material assigned to a team member: [type] "learning_programs", "trajectory", "tests",
 * "interviews" or "task", their [percent] and [status], [updatedAt] in seconds; a task's last
 * answer is [attemptId] (0: none).
 */
class EmployeeMaterialDto(
    val id: Int,
    val type: String,
    val name: String,
    val percent: Int,
    val status: String,
    val updatedAt: Int,
    val attemptId: Int
)
