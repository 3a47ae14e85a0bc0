/*
 * Provides short helpers for strings, plurals, colours and dp or sp conversions. Each extension
 * has a top-level twin with a distinct JVM name so that Java code can call it.
 */
package com.elberex.core

import android.content.Context
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * Without arguments the raw string is returned without formatting, so a lone percent sign in it
 * can't trip the formatter.
 */
fun Context.string(@StringRes id: Int, vararg args: Any?): String =
    if (args.isEmpty()) getString(id) else getString(id, *args)

/**
 * The top-level function and the extension compile to the same static signature, so this one needs
 * its own JVM name.
 */
@JvmName("stringOf")
fun string(context: Context, @StringRes id: Int, vararg args: Any?): String = context.string(id, *args)

/**
 * The quantity picks the plural form; args fill the format of the chosen form.
 */
fun Context.quantityString(@PluralsRes id: Int, quantity: Int, vararg args: Any?): String =
    resources.getQuantityString(id, quantity, *args)

@JvmName("quantityStringOf")
fun quantityString(context: Context, @PluralsRes id: Int, quantity: Int, vararg args: Any?): String =
    context.quantityString(id, quantity, *args)

fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

@JvmName("colorOf")
fun color(context: Context, @ColorRes id: Int): Int = context.color(id)

/** [value] dp in pixels. */
fun Context.dp(value: Int): Int = dp(value.toFloat()).toInt()

/** [value] dp in pixels. */
fun Context.dp(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

/**
 * The result is truncated toward zero: 3 dp at a density of 2.625 is 7.875 px, returned as 7.
 */
@JvmName("dpOf")
fun dp(context: Context, value: Int): Int = context.dp(value)

/**
 * Keeps the fractional pixels, unlike the Int overload.
 */
@JvmName("dpFloatOf")
fun dp(context: Context, value: Float): Float = context.dp(value)

/** [value] sp in pixels. */
fun sp(context: Context, value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.resources.displayMetrics)

/** [value] dp in whole pixels. */
fun Context.toPx(value: Float): Int = dp(value).toInt()

/**
 * Converts dp to whole pixels by dropping the fraction, so it gives the same result as dp for an
 * Int.
 */
@JvmName("toPxOf")
fun toPx(context: Context, value: Float): Int = context.toPx(value)
