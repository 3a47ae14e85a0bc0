/*
 * A list item that adds a date line to the base material list item by swapping in a layout that
 * holds it. The date view is looked up on first use, and setDate both fills it and toggles its
 * visibility.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.elberex.core.R

class MaterialDateListItemComponentView : MaterialListItemComponentView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    private val dateTextView: TextView by lazy { ComponentViewLogic.dateTextViewInit(this) }

    override fun getViewLayoutId() = R.layout.material_list_item_with_date

    /**
     * A non-null date, even an empty one, makes the line VISIBLE; null collapses it with GONE so
     * it takes no space in the row.
     */
    fun setDate(date: String?) {
        dateTextView.text = date
        if (date != null) {
            dateTextView.visibility = View.VISIBLE
        } else {
            dateTextView.visibility = View.GONE
        }
    }
}
