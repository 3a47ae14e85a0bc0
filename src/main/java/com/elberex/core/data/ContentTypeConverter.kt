/*
 * A two-way lookup between material content types and the module types that hold them, read from
 * one fixed table.
 */
package com.elberex.core.data

import javax.inject.Inject

/**
 * Maps content types of materials ("learning_programs", "tests"...) to the type of the module that
 * holds them ("learning_items", "evaluations"...) and back.
 */
class ContentTypeConverter @Inject constructor() {

    /** The module type of [contentType]; null for a type no module holds. */
    fun toModuleType(contentType: String): String? =
        MODULE_CONTENT_TYPES.entries.firstOrNull { contentType in it.value }?.key

    /** The content types a module of [moduleType] holds; none for an unknown module type. */
    fun toContentTypes(moduleType: String): List<String> = MODULE_CONTENT_TYPES[moduleType].orEmpty()

    private companion object {
        // toModuleType scans the table in declaration order and returns the first module that
        // lists the type: "tests" gives "evaluations", and "task" gives "tasks". A type listed
        // under two modules maps to the first one.
        val MODULE_CONTENT_TYPES = mapOf(
            "learning_items" to listOf("learning_programs", "trajectory"),
            "evaluations" to listOf("tests", "interviews", "competency"),
            "events" to listOf("events"),
            "tasks" to listOf("tasks", "task")
        )
    }
}
