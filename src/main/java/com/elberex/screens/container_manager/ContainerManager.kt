/*
 * Implementations receive the navigation key, the container, and the screens entering and leaving.
 */
package com.elberex.screens.container_manager

import android.view.ViewGroup
import com.elberex.router.navigation.NavigationKey
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.types.base.presenter.Presenter

/**
 * Changes the activity's container for a navigation: the added screen's view is already in the
 * container; the manager animates both views and takes the removed one out at the end.
 */
interface ContainerManager {
    /**
     * Either screen may be null, since the types allow a navigation that only adds or only
     * removes.
     */
    fun applyViewChanges(
        key: NavigationKey,
        container: ViewGroup,
        addScreen: Screen<*, out Presenter<*, *, *, *>, out AndroidView<*>, *, *>?,
        removeScreen: Screen<*, out Presenter<*, *, *, *>, out AndroidView<*>, *, *>?
    )
}
