/*
 * Keeps answer lists by question id in one map. Every method locks the instance, so callers on
 * different threads see whole updates.
 */
package com.elberex.authorization.screens.verification.form.form_dropdown

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The answers given so far in the registration form, by question id: the picks of the drop-down
 * screen and the typed texts of the form. Sending the form takes the first answer of each.
 */
@Singleton
class FormDropDownRepository @Inject constructor() {
    private val answers = mutableMapOf<Int, MutableList<String>>()

    /**
     * Returns copies, so later changes don't show up in a map already handed out.
     */
    @Synchronized
    fun fetch(): Map<Int, List<String>> = answers.mapValues { it.value.toList() }

    @Synchronized
    fun add(id: Int, value: String) {
        // Appends, so the same id can hold several values until remove drops them all.
        answers.getOrPut(id) { mutableListOf() }.add(value)
    }

    @Synchronized
    fun remove(id: Int) {
        answers.remove(id)
    }

    /** Forgets every answer (the form was taken). */
    @Synchronized
    fun clear() = answers.clear()
}
