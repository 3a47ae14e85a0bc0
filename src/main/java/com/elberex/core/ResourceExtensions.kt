/*
 * Shortcuts that get drawable and plural resources through the context of a list row or screen
 * view, and set a view's background. The drawable lookups assert a non-null result with !!, so an
 * id that yields no drawable throws. tint calls mutate before tinting, so the colour does not
 * spread to other drawables made from the same resource. The plural lookups forward to the Context
 * quantityString extension.
 */
package com.elberex.core

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elberex.screens.android.screen.base.AndroidView

/** The drawable resource [id] in this row's context. */
fun RecyclerView.ViewHolder.drawable(@DrawableRes id: Int): Drawable = ContextCompat.getDrawable(itemView.context, id)!!

/** Sets the drawable resource [id] as this view's background. */
fun View.background(@DrawableRes id: Int) {
    setBackgroundResource(id)
}

/** A copy of the drawable resource [drawable] tinted with the colour resource [color]. */
fun AndroidView<*>.tint(@DrawableRes drawable: Int, @ColorRes color: Int): Drawable =
    ContextCompat.getDrawable(context, drawable)!!.mutate().also { it.tint(context, color) }

/** The plural resource [id] for [quantity], formatted with [args], in this row's context. */
fun RecyclerView.ViewHolder.quantityString(@PluralsRes id: Int, quantity: Int, vararg args: Any?): String =
    itemView.context.quantityString(id, quantity, *args)
