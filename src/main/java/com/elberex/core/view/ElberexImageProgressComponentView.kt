/*
 * Hooks the two loading callbacks of ElberexImageComponentView. onImageLoading clears
 * isImageLoaded and calls onStart on every listener, and onImageResult stores the outcome and
 * calls onSuccess or onError. Listeners are called in the order they were added.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import com.elberex.commonresources.views.ElberexImageComponentView

/**
 * A picture that tells its [ElberexImageComponentView.GlideListener]s how its loading goes, and
 * knows whether the current picture has come ([isImageLoaded]).
 */
class ElberexImageProgressComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ElberexImageComponentView(context, attrs, defStyleAttr) {

    // created on first use: loading may start while the superclass is still being built
    private var listeners: MutableList<GlideListener>? = null

    var isImageLoaded: Boolean = false
        private set

    fun addListener(listener: GlideListener) {
        (listeners ?: mutableListOf<GlideListener>().also { listeners = it }) += listener
    }

    override fun onImageLoading() {
        isImageLoaded = false
        listeners?.forEach { it.onStart() }
    }

    override fun onImageResult(loaded: Boolean) {
        isImageLoaded = loaded
        // Both outcomes pass the current placeholder, not the loaded picture.
        listeners?.forEach { if (loaded) it.onSuccess(placeholder) else it.onError(placeholder) }
    }
}
