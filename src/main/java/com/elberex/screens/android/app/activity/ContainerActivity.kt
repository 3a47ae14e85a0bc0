package com.elberex.screens.android.app.activity

/**
 * The activity of a container module: it shows the modules the container holds.
 */
abstract class ContainerActivity : BaseModuleActivity() {
    /** Opens the navigation drawer; an activity without one does nothing. */
    open fun openDrawer() {}
}
