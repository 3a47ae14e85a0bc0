/*
 * Holds markdown styling values copied from a builder, whose init sets text sizes scaled by the
 * font density, and applies them to the paints that spans pass in.
 */
package com.elberex.core.utils.markdown.spans

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint

/**
 * The look of the app's markdown: the accent (link) colour, list markers and spacing, block quotes
 * and heading sizes (pixels). Spans read it; built with [ElberexBuilder].
 */
class ElberexMarkwonTheme private constructor(builder: ElberexBuilder) {
    /**
     * The ARGB link colour; the builder's default of 0 is transparent.
     */
    val accentColor: Int = builder.accentColor
    val blockListNumberTextColor: Int = builder.blockListNumberTextColor
    /**
     * In pixels; the default is 10 scaled units.
     */
    val blockListNumberTextSize: Float = builder.blockListNumberTextSize
    /**
     * The bar drawn beside quotes; null leaves the margin empty.
     */
    val blockQuoteDrawable: Drawable? = builder.blockQuoteDrawable
    /**
     * The quote indent in pixels; it also sets the bar width when the drawable has none.
     */
    val blockQuoteMargin: Int = builder.blockQuoteMargin
    val blockQuoteTextSize: Float = builder.blockQuoteTextSize
    /**
     * List marker drawables for the list spans; either may be null.
     */
    val blockListDrawable: Drawable? = builder.blockListDrawable
    val blockListNumberDrawable: Drawable? = builder.blockListNumberDrawable
    val blockListMargin: Int = builder.blockListMargin
    /**
     * Pixels that ElberexTextSpan adds below the last line of each paragraph.
     */
    val blockListSpace: Int = builder.blockListSpace
    /**
     * Index 0 holds h1; levels deeper than 3 reuse the last entry.
     */
    private val headingSizes = listOf(builder.h1Size, builder.h2Size, builder.h3Size)

    /**
     * One anti-aliased paint per theme that obtainPaint hands to every caller, so each use must
     * set its fields first.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** A paint the spans draw with (one, reused: set it up before each use). */
    fun obtainPaint(): Paint = paint

    /** List numbers: bold, in their own colour and size. */
    fun applyListItemNumberStyle(paint: Paint) {
        paint.color = blockListNumberTextColor
        paint.textSize = blockListNumberTextSize
        // DEFAULT_BOLD is a real bold face, unlike the fake bold used for headings.
        paint.typeface = Typeface.DEFAULT_BOLD
    }

    /** Links: the accent colour, not underlined. */
    fun applyLinkStyle(paint: TextPaint) {
        paint.color = accentColor
        paint.isUnderlineText = false
    }

    /** Headings: bold, h1-h3 sizes (deeper levels as h3). */
    fun applyHeadingStyle(paint: TextPaint, level: Int) {
        // Level 1 reads index 0 and level 2 reads index 1; level 5 gives 4, capped to 2 (h3);
        // level 0 or below falls to h1.
        paint.textSize = headingSizes[(level - 1).coerceIn(0, headingSizes.size - 1)]
        // Fake bold thickens whatever face the paint already has, so an earlier typeface is kept.
        paint.isFakeBoldText = true
    }

    fun applyBlockQuoteStyle(paint: TextPaint) {
        // Only the size changes; the paint keeps its colour and typeface.
        paint.textSize = blockQuoteTextSize
    }

    /**
     * Collects the values; each setter returns the builder for chaining, and build copies the
     * values, so later builder changes do not reach a theme already built.
     */
    class ElberexBuilder(context: Context) {
        /**
         * Values left unset stay 0 or null: transparent colours, zero margins and spacing, no
         * drawables.
         */
        internal var accentColor = 0
        internal var blockListNumberTextColor = 0
        internal var blockListNumberTextSize = 0f
        internal var blockQuoteDrawable: Drawable? = null
        internal var blockQuoteMargin = 0
        internal var blockQuoteTextSize = 0f
        internal var blockListDrawable: Drawable? = null
        internal var blockListNumberDrawable: Drawable? = null
        internal var blockListMargin = 0
        internal var blockListSpace = 0
        internal var h1Size = 0f
        internal var h2Size = 0f
        internal var h3Size = 0f

        init {
            // scaledDensity includes the user's font scale, so the defaults grow with the system
            // text size: at 2.0, h1 is 40 px.
            val density = context.resources.displayMetrics.scaledDensity
            blockListNumberTextSize = 10 * density
            blockQuoteTextSize = 16 * density
            h1Size = 20 * density
            h2Size = 16 * density
            h3Size = 16 * density
        }

        fun accentColor(value: Int) = apply { accentColor = value }
        fun blockListNumberTextColor(value: Int) = apply { blockListNumberTextColor = value }
        fun blockListNumberTextSize(value: Float) = apply { blockListNumberTextSize = value }
        fun blockQuoteDrawable(value: Drawable?) = apply { blockQuoteDrawable = value }
        fun blockQuoteMargin(value: Int) = apply { blockQuoteMargin = value }
        fun blockQuoteTextSize(value: Float) = apply { blockQuoteTextSize = value }
        fun blockListDrawable(value: Drawable?) = apply { blockListDrawable = value }
        fun blockListNumberDrawable(value: Drawable?) = apply { blockListNumberDrawable = value }
        fun blockListMargin(value: Int) = apply { blockListMargin = value }
        fun blockListSpace(value: Int) = apply { blockListSpace = value }
        fun h1Size(value: Float) = apply { h1Size = value }
        fun h2Size(value: Float) = apply { h2Size = value }
        fun h3Size(value: Float) = apply { h3Size = value }
        /**
         * The only way to create a theme, because its constructor is private.
         */
        fun build() = ElberexMarkwonTheme(this)
    }
}
