/*
 * Checks how web links of the platform become in-app links. The converter uses the configured
 * modules that logIn stores, matching the path's section to a module id. A foreign host, an
 * unknown section or a link with no section falls back to the profile module. The last test
 * replaces the stored modules and the configuration manager, to show the fallback when no profile
 * module exists.
 */
package com.elberex.parser

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationDaoProvider
import com.elberex.logIn
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.objectstore.DaoExtender
import org.junit.Before
import com.elberex.core.parser.ApplicationState
import com.elberex.core.services.configuration.ConfigurationModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** S5: a web link of the platform becomes the in-app link of the module it names. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class WebUrlConverterImplTest {
    /**
     * One converter serves every test. The last test relies on it using the newly provided
     * configuration manager when converting.
     */
    private val converter = WebUrlConverterImpl()

    /** The example company's modules: dashboard 101, learning items 102, messages 103. */
    @Before
    fun setUp() = logIn()

    /**
     * Defaults to a killed app, and only the resulting string is compared.
     */
    private fun convert(link: String, state: ApplicationState = ApplicationState.KILLED_APP) =
        converter.convert(link, state).stringUrl

    @Test
    fun convertsAWebLinkToItsModule() {
        // lm with learning_track and learning_program becomes a track path followed by a program
        // path, under module 102.
        assertEquals(
            "elberex://app/learning_items/102/track/6/program/5",
            convert("http://127.0.0.1:18080/1/lm/102/learning_track/6/learning_program/5")
        )
        // With the app running, lp maps to a single program, and the link adds single_screen=true.
        assertEquals(
            "elberex://app/learning_items/102/program/5?single_screen=true",
            convert("http://127.0.0.1:18080/1/lp/102/5", ApplicationState.RUNNING_APP)
        )
    }

    @Test
    fun theFirstSegmentIsTheCompanyIdOrDropped() {
        // The first segment, 1, is taken as the company id and dropped, leaving messages mapped to
        // module 103.
        assertEquals("elberex://app/messages/103/feed", convert("http://127.0.0.1:18080/1/messages/feed"))
        // without a company id the section is taken for it: nothing matches, so the profile opens
        assertEquals("elberex://app/dashboard/101", convert("http://127.0.0.1:18080/messages/feed"))
    }

    @Test
    fun otherLinksAndUnknownModulesFallBackToTheProfile() {
        // A link to another host goes to the dashboard, even though its path names a known module.
        assertEquals("elberex://app/dashboard/101", convert("https://example.com/1/lm/102"))
        // shop names no configured module, so the profile module opens.
        assertEquals("elberex://app/dashboard/101", convert("http://127.0.0.1:18080/1/shop/7"))
        assertEquals("elberex://app/dashboard/101", convert("http://127.0.0.1:18080/1")) // the root link: no type
        // profile maps to the dashboard module's info screen.
        assertEquals("elberex://app/dashboard/101/info", convert("http://127.0.0.1:18080/1/profile"))
    }

    @Test
    fun withoutAProfileModuleTheCompanyWebPageIsKept() {
        // Overwrites the stored modules with the learning module alone, leaving no profile module.
        DaoExtender<Int, ConfigurationModule>(
            BaseApp.getApplication().assembly.getInstance(ConfigurationDaoProvider::class.java), ConfigurationModule::class.java
        ).set(listOf(ConfigurationModule(102, "learning_items", isAvailable = true)))
        // a manager that reads the stored modules again
        BaseApp.getApplication().assembly.addDependencyContainer(object : DependencyContainer {
            // This container provides a manager built on the DAO, so the converter sees the
            // replaced modules.
            @Provides
            fun manager(dao: ConfigurationDaoProvider) = ConfigurationManager(dao)
        })
        // With no profile module the result is the company's web page: the host with company id 1,
        // without the rest of the path.
        assertEquals("http://127.0.0.1:18080/1", convert("http://127.0.0.1:18080/1/events/7"))
    }
}
