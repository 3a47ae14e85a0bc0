/*
 * Supplies the dependency assembly with a toolbar controller tied to one activity's support action
 * bar.
 */
package com.elberex.providers

import androidx.appcompat.app.AppCompatActivity
import com.elberex.core.view.ToolbarControllerWithDrawable
import com.elberex.feather.Provides
import com.elberex.screens.android.view.ToolbarController
import com.elberex.screens.assembly.DependencyContainer

/**
 * What an activity adds to the assembly while it shows screens: a toolbar controller of its own
 * action bar.
 */
class ActivityDependencies(private val activity: AppCompatActivity) : DependencyContainer {

    /**
     * Each call builds a new controller and hands it the activity's current support action bar.
     */
    @Provides
    fun provideToolbarController(): ToolbarController =
        ToolbarControllerWithDrawable().apply { setActionBar(activity.supportActionBar) }
}
