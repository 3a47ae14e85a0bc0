/*
 * Looks up shared card views by id inside a given view; nothing is cached, so each call searches
 * the hierarchy again.
 */
package com.elberex.core.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.R

/**
 * The views that the material card layouts share, looked up in a card (an
 * [AbstractMaterialComponentView] whose layout has them).
 */
object ComponentViewLogic {
    /**
     * Each lookup searches the given view and its descendants, so pass the card or a view that
     * contains these ids.
     */
    fun titleView(view: View): TextView = view.findViewById(R.id.title)

    fun infoView(view: View): StatusTextView = view.findViewById(R.id.info)

    fun isNewView(view: View): View = view.findViewById(R.id.is_new)

    fun statusContainerView(view: View): LinearLayout = view.findViewById(R.id.status_container)

    fun imageWideView(view: View): ElberexImageComponentView = view.findViewById(R.id.image_wide)

    fun imageView(view: View): ElberexImageComponentView = view.findViewById(R.id.image)

    fun trajectoryIconView(view: View): View = view.findViewById(R.id.trajectory_icon)

    /**
     * Only a lookup by id, like the others.
     */
    fun dateTextViewInit(view: View): TextView = view.findViewById(R.id.date)
}
