/*
 * View helpers: visibility setters with plain-function twins for callers without extension syntax,
 * keyboard hiding, resource lookups forwarded to Context extensions, adapter change listeners, dp
 * conversion and lazy view lookup.
 */
package com.elberex.core

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.elberex.screens.android.screen.base.AndroidView

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * JvmName is needed here: the extension View.gone() already compiles to a static gone(View), and
 * this function would otherwise have the same JVM signature and fail to compile. The same holds
 * for the twins below.
 */
@JvmName("goneOf")
fun gone(view: View) = view.gone()

@JvmName("visibleOf")
fun visible(view: View) = view.visible()

@JvmName("invisibleOf")
fun invisible(view: View) = view.invisible()

/** Hides the soft keyboard of the window that holds this view. */
fun View.hideKeyboard() {
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Flags 0 means no hide conditions are set; the token identifies the window that holds this
    // view.
    manager.hideSoftInputFromWindow(windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(view: View) = view.hideKeyboard()

/**
 * Formats args into the string through the Context string extension.
 */
fun View.string(@StringRes id: Int, vararg args: Any?): String = context.string(id, *args)

/**
 * Uses the row's itemView, so a row resolves strings like any view.
 */
fun RecyclerView.ViewHolder.string(@StringRes id: Int, vararg args: Any?): String = itemView.string(id, *args)

/**
 * A resolved colour value, not a resource id.
 */
fun View.color(@ColorRes id: Int): Int = context.color(id)

/** Calls [listener] with the item count whenever the adapter's data changes. */
fun RecyclerView.Adapter<*>.addOnChangeListener(listener: (Int) -> Unit) {
    // itemCount is read when the observer fires, so the listener gets the count at that moment,
    // not the count at registration.
    registerAdapterDataObserver(ChangeObserver { listener(itemCount) })
}

/** Calls [listener] with the current list whenever the adapter's data changes. */
fun <T> ListAdapter<T, *>.addOnChangeListener(listener: (List<T>) -> Unit) {
    // currentList is likewise read when the observer fires.
    registerAdapterDataObserver(ChangeObserver { listener(currentList) })
}

/** [value] dp in whole pixels of this view's screen. */
fun View.dp(value: Float): Int = context.dp(value).toInt()

/** The view [id] of this screen view's root, found on first use (`by bind(R.id.x)`); AndroidView's own bind does the same. */
fun <T : View> AndroidView<*>.bind(@IdRes id: Int): Lazy<T> = lazy { root.findViewById<T>(id) }

/** Tints the text's compound drawables (icons) with [colors]. */
fun TextView.setTint(colors: ColorStateList?) {
    // Passes colors straight to TextViewCompat, which works across API levels.
    TextViewCompat.setCompoundDrawableTintList(this, colors)
}
