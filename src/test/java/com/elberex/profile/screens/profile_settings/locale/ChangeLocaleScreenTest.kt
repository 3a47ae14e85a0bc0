/*
 * Picks a language from the settings screen and checks its two different effects. The interface
 * language changes the locale manager's locale and restarts the app in a cleared task. The content
 * language changes the content locale and fires a locale-changed event on the app bus. The choose
 * helper takes the whole path from the dashboard to the chosen row and returns only once an
 * activity has been started, so every assertion runs after the choice has been applied.
 */
package com.elberex.profile.screens.profile_settings.locale

import android.content.Intent
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LocaleManager
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.LocaleInteractor
import com.elberex.modules.ModuleManager
import com.elberex.profile.currentScreen
import com.elberex.profile.idle
import com.elberex.profile.openDashboard
import com.elberex.profile.profileRouter
import com.elberex.profile.screens.profile_settings.ProfileSettingsScreen
import com.elberex.profile.tap
import com.elberex.profile.tapContaining
import com.elberex.profile.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/** P6: the interface and content languages, chosen among the company's, from the settings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ChangeLocaleScreenTest {
    private val app get() = BaseApp.getApplication()
    private lateinit var manager: ModuleManager

    /**
     * Sets the shared manager field too, which the interface test reads afterwards.
     */
    private fun choose(row: String, language: String) {
        manager = openDashboard()
        manager.profileRouter.startProfileSettingsScreen()
        idle { manager.currentScreen is ProfileSettingsScreen && texts(manager.currentScreen!!.view.root).contains(row) }
        tap(manager.currentScreen!!.view.root, row)
        idle { manager.currentScreen is ChangeLocaleScreen && texts(manager.currentScreen!!.view.root).any { it.contains(language) } }
        // Earlier started activities are cleared so that the wait below is met only by an activity
        // the language choice starts.
        shadowOf(app).clearNextStartedActivities()
        // Rows are matched by containing the language name rather than by equal text.
        tapContaining(manager.currentScreen!!.view.root, language)
        idle { shadowOf(app).peekNextStartedActivity() != null }
    }

    @Test
    fun theInterfaceLanguageRestartsTheAppInIt() {
        choose("Interface language", "Deutsch")
        assertEquals(Locale.forLanguageTag("de-DE"), app.assembly.getInstance(LocaleManager::class.java).locale)
        val restart = shadowOf(app).nextStartedActivity
        // With FLAG_ACTIVITY_CLEAR_TASK set, the existing task is cleared before the new activity
        // starts.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // no module is left to show again: the launcher starts the app afresh
        assertTrue(manager.router.isEmpty)
    }

    @Test
    fun theContentLanguageReloadsTheContent() {
        val events = mutableListOf<Any>()
        // The listener is added before the choice, so it records every event fired during it.
        app.assembly.getInstance(AppEventBus::class.java).addListener { events += it }
        choose("Content language", "Deutsch")
        assertEquals(Locale.forLanguageTag("de-DE"), app.assembly.getInstance(LocaleInteractor::class.java).getContentLanguage())
        assertTrue(events.any { it is CoreEvents.LocaleChanged })
    }
}
