/*
 * Builds its background in code as a GradientDrawable rather than a drawable resource. Each
 * setStyle call replaces the whole background, so a fill set earlier with setStyleColor is lost on
 * the next setStyle.
 */
package com.elberex.core.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton
import com.elberex.core.R
import com.elberex.core.color
import com.elberex.core.dp

/**
 * The app's push button: a rounded button in one of two [Style]s (filled with the primary colour
 * by default, or outlined). Text is set as on any button, or with [setTitle].
 */
class ElberexButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    enum class Style { Filled, Outline }

    /**
     * setStyle runs here, so a button inflated from a layout already looks filled before any
     * caller picks a style.
     */
    init {
        gravity = Gravity.CENTER
        isAllCaps = false
        setStyle(Style.Filled)
    }

    fun setTitle(title: CharSequence?) {
        text = title
    }

    /** Redraws the background and text colour for [style]. */
    fun setStyle(style: Style) {
        val primary = context.color(R.color.primary)
        background = GradientDrawable().apply {
            cornerRadius = context.dp(8f)
            when (style) {
                Style.Filled -> setColor(primary)
                Style.Outline -> {
                    setColor(android.graphics.Color.TRANSPARENT)
                    setStroke(context.dp(1), primary)
                }
            }
        }
        // Filled buttons put white text on the primary fill. Outlined ones use the primary colour
        // for both the text and the 1dp stroke.
        setTextColor(if (style == Style.Filled) android.graphics.Color.WHITE else primary)
    }

    /** Fills the button with [color] (the slide's own button colour). */
    fun setStyleColor(color: Int) {
        (background as? GradientDrawable)?.setColor(color)
    }
}
