/*
 * A SearchView subclass with no behaviour of its own: all three constructors pass straight to
 * SearchView, so it inflates like the base class and is told apart only by its type.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SearchView

/**
 * The search field of the app's menus (their search items name it as `app:actionViewClass`), so
 * screens can tell their own search field apart from any other action view.
 */
class CustomSearchView : SearchView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
