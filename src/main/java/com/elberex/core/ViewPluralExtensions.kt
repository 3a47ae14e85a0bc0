package com.elberex.core

import android.view.View
import androidx.annotation.PluralsRes

/** The plural string [id] for [quantity], formatted with [args], from this view's context. */
fun View.quantityString(@PluralsRes id: Int, quantity: Int, vararg args: Any?): String =
    context.quantityString(id, quantity, *args)
