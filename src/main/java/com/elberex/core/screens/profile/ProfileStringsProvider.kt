/*
 * Reads the titles of the widgets the dashboard builds itself from the string resources of the
 * given Context.
 */
package com.elberex.core.screens.profile

import android.content.Context
import com.elberex.core.R
import javax.inject.Inject

/** Titles of the dashboard widgets that the app builds from local data. */
class ProfileStringsProvider @Inject constructor(private val context: Context) {
    /**
     * Title of the learning items results widget.
     */
    fun getLearningItemsResultsModuleTitle(): String = context.getString(R.string.dashboard_learning_items_results_title)

    /**
     * Title of the tests widget.
     */
    fun getAttestationWidgetTitle(): String = context.getString(R.string.dashboard_tests_widget_title)

    /**
     * Title of the favourites widget.
     */
    fun getFavoritesWidgetTitle(): String = context.getString(R.string.dashboard_favorites_widget_title)
}
