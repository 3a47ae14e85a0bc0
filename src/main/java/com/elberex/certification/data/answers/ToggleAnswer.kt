/*
 * Base of the selectable answer rows. Subclasses fix correctness at construction and may redefine
 * isAnswered.
 */
package com.elberex.certification.data.answers

/**
 * An answer the user can pick or leave: [isSelected] is the user's choice, [isCorrect] whether the
 * answer is a right one.
 */
abstract class ToggleAnswer(val id: Int, val isCorrect: Boolean) : Item {

    var isSelected: Boolean = false

    /** The user's choice, as restored from a stored result (same as [isSelected]). */
    var selected: Boolean
        /**
         * The JvmNames avoid a JVM clash: without them selected's setter would also be
         * setSelected, like isSelected's.
         */
        @JvmName("getSelectedValue") get() = isSelected
        @JvmName("setSelectedValue") set(value) {
            isSelected = value
        }

    /** Whether the user gave this answer. */
    open val isAnswered: Boolean
        get() = isSelected
}
