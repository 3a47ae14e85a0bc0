/*
 * Displays a survey header built from a ComponentData map keyed by component class. Each
 * constructor inflates the same layout into this view, so the lazily found child views exist
 * before setData first touches them. setData copies the title into two text views and switches
 * between an error container and the top title. It then writes a "passed" label, followed by the
 * date when one is present.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsErrorComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.visible

class SurveyHeaderComponentView : FrameLayout {

    private val onErrorContainer: View by lazy { findViewById(R.id.on_error_container) }
    private val surveyTitle: TextView by lazy { findViewById(R.id.survey_title) }
    private val surveyTitleTop: TextView by lazy { findViewById(R.id.survey_title_top) }
    private val surveyDate: TextView by lazy { findViewById(R.id.passing_date) }

    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.item_survey_answers_header_component_holder, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.item_survey_answers_header_component_holder, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(getContext(), R.layout.item_survey_answers_header_component_holder, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        View.inflate(getContext(), R.layout.item_survey_answers_header_component_holder, this)
    }

    /**
     * Fills the header from a ComponentData whose entries are looked up by component class; a
     * missing or mismatched entry yields null.
     */
    fun setData(data: ComponentData) {
        val title = (data.data[TitleComponent::class.java] as? TitleComponent)?.title
        surveyTitle.text = title
        // Both title views get the same text. Which of them the user sees depends on the error
        // branch below.
        surveyTitleTop.text = title
        // The error container and the top title are toggled opposite to each other: with the error
        // marker present, visible() is called on the container and gone() on the top title, and
        // the reverse without it.
        if (data.contains(IsErrorComponent)) {
            onErrorContainer.visible()
            surveyTitleTop.gone()
        } else {
            onErrorContainer.gone()
            surveyTitleTop.visible()
        }
        // The date text always starts with the label, and " " plus the date is appended only when
        // a StringDateComponent with a non-null date exists, e.g. label + " " + date, or just the
        // label.
        surveyDate.text = buildString {
            append(context.string(R.string.myteam_passed_text))
            (data.data[StringDateComponent::class.java] as? StringDateComponent)?.date?.let {
                append(" ")
                append(it)
            }
        }
    }

}
