/*
 * Adapts AppBarLayout offset callbacks to the screen's static handleOffsetChanged. The offset
 * bounds, views, menu items and a shared float holder are captured once at construction. On each
 * callback they are forwarded unchanged, together with the layout and the current offset.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.MenuItem
import android.view.View
import com.elberex.core.view.ElberexToolbar
import com.google.android.material.appbar.AppBarLayout
import kotlin.jvm.internal.Ref

class TrajectoryDetailsScreenOffsetChangedListener(
    private val startOffset: Int,
    private val alphaRef: Ref.FloatRef,
    private val toolbar: ElberexToolbar,
    private val titleView: View,
    private val endOffset: Int,
    private val subtitleView: View,
    private val favoriteView: View,
    private val shareView: View,
    private val favoriteItem: MenuItem,
    private val shareItem: MenuItem
) : AppBarLayout.OnOffsetChangedListener {
    /**
     * alphaRef is a mutable holder shared with the handler, so anything the handler writes into it
     * carries over to the next offset callback.
     */
    override fun onOffsetChanged(layout: AppBarLayout?, i: Int) {
        TrajectoryDetailsScreen.handleOffsetChanged(
            startOffset,
            alphaRef,
            toolbar,
            titleView,
            endOffset,
            subtitleView,
            favoriteView,
            shareView,
            favoriteItem,
            shareItem,
            layout,
            i
        )
    }
}
