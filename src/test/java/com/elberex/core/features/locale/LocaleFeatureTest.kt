/*
 * Covers content and interface language choice after LocaleFeature is registered and the
 * configuration of company 1 is fetched from the fake server. With several content locales and
 * none chosen, GetContentLocaleUseCase fails with ContentLanguageNotExistsThrowable, which carries
 * the choices. SelectContentLocaleDialog lets the user pick one, and SetContentLocaleUseCase
 * stores it, so the next get returns it. Interface locale changes go through LocaleInteractor and
 * end up in LocaleManager. RemoveAllContentDialog reports true for its first row and false when
 * cancelled.
 */
package com.elberex.core.features.locale

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LocaleManager
import com.elberex.core.dialogs.RemoveAllContentDialog
import com.elberex.core.features.locale.dialog.SelectContentLocaleDialog
import com.elberex.core.features.locale.usecase.ContentLanguageNotExistsThrowable
import com.elberex.core.features.locale.usecase.GetContentLocaleUseCase
import com.elberex.core.features.locale.usecase.SetContentLocaleUseCase
import com.elberex.core.services.LocaleInteractor
import com.elberex.TestApp
import com.elberex.core.services.configuration.ConfigurationManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/** C8: language choice (content and interface). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LocaleFeatureTest {
    private val assembly = BaseApp.getApplication().assembly
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before
    fun fetchConfiguration() {
        // Registering the feature's container makes its use cases resolvable from the assembly.
        assembly.addDependencyContainer(LocaleFeature)
        // The fetched configuration supplies the locale lists the tests check.
        runBlocking { assembly.getInstance(ConfigurationManager::class.java).fetch(1) }
    }

    @Test
    fun theUserPicksTheContentLanguageWhenThereAreSeveral() = runBlocking {
        val getLocale = assembly.getInstance(GetContentLocaleUseCase::class.java)
        // With no locale chosen yet, the use case throws instead of picking one. The cast fails
        // the test for any other outcome.
        val missing = runCatching { getLocale.execute(Unit) }.exceptionOrNull() as ContentLanguageNotExistsThrowable
        assertEquals(listOf(Locale.forLanguageTag("en-US"), Locale.forLanguageTag("de-DE")), missing.locales)

        var picked: Locale? = null
        // The list is passed reversed, with de-DE first, so confirming without changing the
        // selection shows the first entry is selected by default.
        val dialog = SelectContentLocaleDialog(missing.locales.reversed()) { picked = it }.create(activity)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        assertEquals(Locale.forLanguageTag("de-DE"), picked)

        assembly.getInstance(SetContentLocaleUseCase::class.java).execute(picked!!)
        // The stored choice now satisfies the use case, which returns it instead of throwing.
        assertEquals(Locale.forLanguageTag("de-DE"), getLocale.execute(Unit))
    }

    @Test
    fun theInterfaceLanguageIsKeptByTheLocaleManager() {
        val interactor = assembly.getInstance(LocaleInteractor::class.java)
        // The fetched configuration lists two interface locales.
        assertEquals(2, interactor.getInterfaceLocaleList().size)

        interactor.setInterfaceLocale(Locale.forLanguageTag("de-DE"))

        // Setting through the interactor updates LocaleManager's locale, and the interactor reads
        // the same value back.
        assertEquals(Locale.forLanguageTag("de-DE"), assembly.getInstance(LocaleManager::class.java).locale)
        assertEquals(Locale.forLanguageTag("de-DE"), interactor.getInterfaceLanguage())
    }

    @Test
    fun removingDownloadedContentIsConfirmedOnlyByDelete() {
        val answers = mutableListOf<Boolean>()
        val first = RemoveAllContentDialog(2_500_000) { answers += it }.create(activity)
        first.show()
        shadowOf(Looper.getMainLooper()).idle()
        val list = first.findViewById<RecyclerView>(R.id.list)!!
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Row 0 is the delete action, and clicking it reports true.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val second = RemoveAllContentDialog(2_500_000) { answers += it }.create(activity)
        second.show()
        // Cancelling the second dialog reports false, so answers holds true and then false.
        second.cancel()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(true, false), answers)
    }
}
