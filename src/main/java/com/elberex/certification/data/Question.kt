/*
 * Holds a question's answer rows in a private mutable list exposed read-only as items, so only
 * shuffleOptions reorders them. Correctness, answered and open state are worked out from the rows
 * on every read. They use the ToggleAnswer flags that the screen sets.
 */
package com.elberex.certification.data

import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.ToggleAnswer

/**
 * A test question: its [title], a [hint] on how to answer, and its answer rows ([items]); the
 * [recommendation] is shown with it in review. A results grid is one question whose items are
 * results.
 */
open class Question<T : Item>(
    val id: Int,
    val title: String?,
    val hint: String?,
    items: List<T>,
    val recommendation: String = "",
    val metadata: Any? = null
) {
    /** A question that only lists [results] (a results grid). */
    constructor(id: Int, title: String?, results: List<T>) : this(id, title, null, results)

    private val rows: MutableList<T> = items.toMutableList()

    val items: List<T>
        get() = rows

    /** Puts the options in a random order; the other rows (a picture, a text field) keep their places. */
    fun shuffleOptions() {
        // Example: rows [picture, A, B, C] give places [1, 2, 3]. A shuffle such as [C, A, B] is
        // written back to those indices, giving [picture, C, A, B].
        val places = rows.indices.filter { rows[it] is ToggleAnswer }
        val shuffled = places.map { rows[it] }.shuffled()
        places.forEachIndexed { index, place -> rows[place] = shuffled[index] }
    }

    /**
     * CommentAnswer rows are left out, so a question with only a free-text answer has no options
     * and isCorrect is false.
     */
    private val options: List<ToggleAnswer>
        get() = items.filterIsInstance<ToggleAnswer>().filter { it !is CommentAnswer }

    /** Whether the user picked exactly the right options (never for an open question). */
    val isCorrect: Boolean
        get() = options.isNotEmpty() && options.all { it.isSelected == it.isCorrect }

    /** Whether the user gave any answer. */
    val isAnswered: Boolean
        get() = items.any { it is ToggleAnswer && it.isAnswered }

    /** Whether it is answered in free text (checked by a reviewer). */
    val isOpen: Boolean
        get() = items.any { it is CommentAnswer }
}
