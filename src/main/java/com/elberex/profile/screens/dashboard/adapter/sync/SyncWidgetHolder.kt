/*
 * A dashboard widget whose sync image, when tapped, reports "sync" to the click listener and turns
 * one full circle over 1.5 seconds. The animation is built on the first tap and reused after that.
 * Rebinding cancels any spin that is still running.
 */
package com.elberex.profile.screens.dashboard.adapter.sync

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import com.elberex.core.R
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class SyncWidgetHolder(
    view: View,
    listener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHolder<WidgetData>(view) {

    private val syncImage: View = itemView.findViewById(R.id.sync_image)
    /**
     * Stays null until the first tap, so a holder that is never tapped creates no animation.
     */
    private var rotation: Animation? = null

    init {
        syncImage.setOnClickListener { view ->
            listener.onWidgetClick("sync", null, null)

            if (rotation == null) {
                // The pivot is the view's centre as measured on the first tap, and later taps
                // reuse that pivot.
                rotation = RotateAnimation(
                    0f,
                    360f,
                    view.width / 2f,
                    view.height / 2f
                )
                    .apply {
                        duration = 1500
                    }
            }

            view.startAnimation(rotation)
        }
    }

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)
        // Stops a spin left over from the previous bind. It does nothing if the image was never
        // tapped.
        rotation?.cancel()
    }
}
