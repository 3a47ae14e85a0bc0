package com.elberex.core

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** This HTML text as styled text (e.g. "<u>5 ratings</u>" underlined). */
fun String.toHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
