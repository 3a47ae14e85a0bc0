package com.elberex.commonresources

import android.util.TypedValue
import android.view.View

/** [value] dp in whole pixels of this view's screen. */
fun View.dp(value: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
