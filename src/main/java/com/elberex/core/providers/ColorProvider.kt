/*
 * Resolves the headline and description text colours from the core colour resources through the
 * injected Context, and returns them as colour ints.
 */
package com.elberex.core.providers

import android.content.Context
import com.elberex.core.R
import com.elberex.core.color
import javax.inject.Inject

/** The theme's text colours for lists that colour their texts themselves. */
class ColorProvider @Inject constructor(private val context: Context) {
    fun getHeadlineTextColor(): Int = context.color(R.color.headline_text)

    fun getDescriptionTextColor(): Int = context.color(R.color.description_text)
}
