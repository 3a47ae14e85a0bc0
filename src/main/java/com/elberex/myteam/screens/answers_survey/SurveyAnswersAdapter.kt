/*
 * Keeps the header and the answers apart and rebuilds the full list, header first, whenever either
 * changes, so a refresh of one never drops the other. Taps on any row, header included, go to the
 * presenter.
 */
package com.elberex.myteam.screens.answers_survey

import android.annotation.SuppressLint
import com.elberex.core.data.ComponentData
import com.elberex.myteam.screens.AnswerRowsAdapter

/** A member's survey: a header row (the survey and when it was finished), then the answers. */
class SurveyAnswersAdapter(presenter: SurveyAnswersPresenter) : AnswerRowsAdapter({ presenter.onAnswerClick(it) }) {

    private var header: ComponentData? = null
    private var answers: List<ComponentData> = emptyList()

    // listOfNotNull leaves the header out while it is null, so answers may be shown before or
    // after it.
    fun showHeader(header: ComponentData) {
        this.header = header
        setItems(listOfNotNull(header) + answers)
    }

    fun showAnswers(answers: List<ComponentData>) {
        this.answers = answers
        setItems(listOfNotNull(header) + answers)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearItems() {
        // Both parts are reset, so a stale header cannot come back beside answers loaded later.
        header = null
        answers = emptyList()
        setItems(emptyList())
    }
}
