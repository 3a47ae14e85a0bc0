/*
 * One resolver serves all markdown text views: listeners are kept per view and consulted on each
 * tap.
 */
package com.elberex.core.utils.markdown

import android.view.View
import io.noties.markwon.LinkResolver
import java.util.WeakHashMap

/**
 * Where markdown link taps go: the text view's [LinkListener] (if one was added) hears of the
 * tap first, then [open] opens the link.
 */
class ElberexLinkResolver(private val open: (String) -> Unit) : LinkResolver {

    fun interface LinkListener {
        fun onLinkClick(link: String)
    }

    /**
     * The keys are weak, so a view that is collected drops its listener without any removal call.
     */
    private val listeners = WeakHashMap<View, LinkListener>()

    fun addLinkListener(widget: View, listener: LinkListener) {
        // Each view has at most one listener; adding another replaces it.
        listeners[widget] = listener
    }

    override fun resolve(view: View, link: String) {
        // The listener only observes the tap; the link opens whether or not a listener is
        // registered.
        listeners[view]?.onLinkClick(link)
        open(link)
    }
}
