package com.elberex.core.experemental.screens

import android.view.View
import android.view.ViewGroup
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.screens.android.screen.base.AndroidView

/**
 * The view part of an [AndroidScreen]: an empty frame that holds the content view the screen
 * builds itself.
 */
class StubAndroidView : AndroidView<EmptyPresenter>() {

    private var title: String? = null

    override fun getTitle(): String? = title

    /** The screen's title (a pager shows it on the screen's tab). */
    fun setTitle(title: String?) {
        this.title = title
    }

    /** Replaces the frame's content with [view]. */
    fun setView(view: View) {
        val frame = root as ViewGroup
        frame.removeAllViews()
        frame.addView(view)
    }
}
