/*
 * Opens the catalogue with no link, checks its categories and items, and taps a track to reach the
 * track's page. The second case swaps in a network state that always reports offline and checks
 * that tapping the same track leaves the catalogue in place.
 */
package com.elberex.learningprograms.screens.learning_items_list

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.feather.Provides
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.details_trajectory.TrajectoryDetailsScreen
import com.elberex.learningprograms.tap
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.tasks.currentScreen
import com.elberex.tasks.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L3: the catalogue lists the module's items in their categories and opens a track or a program. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningItemsListViewModelTest {

    @Test
    fun listsTheCategoriesAndOpensATrack() {
        // With no link, the module starts on the catalogue.
        val modules = openLearningModule()
        val root = (modules.currentScreen as LearningItemsListScreen).root
        assertTrue(texts(root).containsAll(listOf("Onboarding", "Welcome to the company", "Sales skills", "Sales track")))
        tap(root, "Sales track")
        assertTrue(modules.currentScreen is TrajectoryDetailsScreen)
    }

    /** Offline, an item opens only when it is available offline. */
    @Test
    fun offlineAnItemWithoutOfflineContentStaysClosed() {
        // The block passed to openLearningModule registers a container whose provider always
        // returns false, so the module runs with no network from the start.
        val modules = openLearningModule {
            BaseApp.getApplication().assembly.addDependencyContainer(object : DependencyContainer {
                @Provides
                fun offline(): NetworkStateProvider = NetworkStateProvider { false }
            })
        }
        tap((modules.currentScreen as LearningItemsListScreen).root, "Sales track")
        // The track is not available offline, so the tap is refused and the catalogue stays the
        // current screen.
        assertTrue(modules.currentScreen is LearningItemsListScreen)
    }
}
