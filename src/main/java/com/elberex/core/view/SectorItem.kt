package com.elberex.core.view

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** One sector of an [ArcSectorDiagram]: [count] items drawn in the colour resource [colorRes]. */
class SectorItem(context: Context, @ColorRes colorRes: Int, val count: Int) {
    /** The resolved colour. */
    val color: Int = ContextCompat.getColor(context, colorRes)
}
