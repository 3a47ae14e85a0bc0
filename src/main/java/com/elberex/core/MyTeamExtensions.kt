package com.elberex.core

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import io.noties.markwon.Markwon
import com.elberex.screens.android.screen.base.AndroidView

/** The dialog's top view: its window's decor view. */
fun Dialog.getRoot(): View = window!!.decorView

/** Whether a file extension (lower case, no dot) is one of an image. */
fun String.isImage(): Boolean = this in listOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic")

/** The view [id] of [view]'s layout, looked up on first use. */
fun <T : View> bind(view: AndroidView<*>, @IdRes id: Int): Lazy<T> = view.bind(id)

/** Shows [image] in [view], [placeholder] while it loads or when there is none. */
fun setImage(view: ImageView, image: Image?, @DrawableRes placeholder: Int) = view.setImage(image?.toModel(), placeholder)

/** This markdown as plain styled text. */
fun String.toSimpleMarkDown(): CharSequence = Markwon.create(BaseApp.getApplication()).toMarkdown(this)
