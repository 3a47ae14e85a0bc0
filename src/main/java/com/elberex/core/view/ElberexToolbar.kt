package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/**
 * The toolbar that screens with their own layout place at their top (title, navigation icon,
 * menu).
 */
class ElberexToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr)
