package com.elberex.discover.screens.details

import com.elberex.screens.android.screen.base.AndroidView

/** [px] pixels of this view's screen in dp. */
fun AndroidView<*>.pxToDp(px: Int): Float = px / context.resources.displayMetrics.density

/** [dp] of this view's screen in pixels. */
fun AndroidView<*>.dpToPx(dp: Float): Float = dp * context.resources.displayMetrics.density
