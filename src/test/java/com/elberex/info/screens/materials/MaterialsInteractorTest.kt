/*
 * Exercises the info catalogue of module 109. It checks the top-level categories and a category's
 * subcategories and materials. It also covers downloading a file from its row, search typed key by
 * key with back to close it, and offline search through the interactor. Each test starts from
 * setUp, which logs in, starts the launcher and replaces the current module with 109. The screen
 * is looked up afresh on every use because navigation swaps it. rows() is the common wait: it
 * polls the list adapter until a condition holds on the visible titles.
 */
package com.elberex.info.screens.materials

import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ExpandableComponentAdapter
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.screens.material_list.ExpandableMaterialsComponentAdapter
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.elberex.tasks.texts
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

/** I2: the info catalogue from the drawer: its categories, a category's subcategories and materials, downloads and search. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MaterialsInteractorTest {
    private lateinit var moduleManager: ModuleManager

    @Before
    fun setUp() {
        logIn()
        startActivities(LauncherIntent(null))
        moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        moduleManager.replaceModule(109, null)
    }

    /**
     * Resolved on each call rather than stored, since opening a category or searching can replace
     * the current screen.
     */
    private fun screen() = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen as MaterialsScreen

    /** The titles of the visible rows, once [ready] holds for them. */
    private fun rows(ready: (List<String?>) -> Boolean = { it.isNotEmpty() }): List<String?> {
        // Keeps the last titles read, so when ready never holds within 100 rounds the caller still
        // gets something to compare and the assertion shows what was on screen.
        var titles = emptyList<String?>()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val adapter = screen().view.root.findViewById<RecyclerView>(R.id.list).adapter as ExpandableMaterialsComponentAdapter
            // Rows without a TitleComponent map to null, like the first row of the top-level list;
            // a visible item that is not ComponentData throws.
            titles = adapter.visibleItems.map { (it as ComponentData).get<TitleComponent>()?.title }
            if (ready(titles)) return titles
            Thread.sleep(50)
        }
        return titles
    }

    @Test
    fun opensTheCategoriesThenACategorysMaterials() {
        assertEquals(listOf(null, "Company", "Products"), rows())

        // Index 1 is the "Company" row of the list just checked.
        screen().presenter.onComponentClick(
            (screen().view.root.findViewById<RecyclerView>(R.id.list).adapter as ExpandableMaterialsComponentAdapter).visibleItems[1] as ComponentData
        )

        // Waits for "Policies" at the top, since the previous list stays visible until the
        // category's content arrives.
        assertEquals(listOf("Policies", "Travel policy", "Code of conduct", "Links", "Intranet"), rows { it.firstOrNull() == "Policies" })
    }

    @Test
    fun aFileIsDownloadedFromItsRowWhereItsPdfViewReadsIt() {
        listOf(Environment.getDataDirectory(), BaseApp.getApplication().filesDir).forEach { ShadowStatFs.registerStats(it, 25600, 25600, 25600) }
        // The link opens category 201 directly instead of clicking through the catalogue.
        moduleManager.forward("elberex://app/infos/109/category/201")
        rows { it.firstOrNull() == "Policies" }
        val adapter = screen().view.root.findViewById<RecyclerView>(R.id.list).adapter as ExpandableMaterialsComponentAdapter
        val row = adapter.visibleItems.map { it as ComponentData }.single { it.get<TitleComponent>()?.title == "Travel policy" }

        // The download action on the row starts its file's download, not the row's navigation.
        screen().presenter.onComponentClick(row, ExpandableComponentAdapter.ACTION_DOWNLOAD)
        // rows() is used here only to pump the looper until the row's status component reads
        // "download".
        rows { row.get<DownloadStatusStringComponent>()?.status == "download" }

        assertEquals("download", row.get<DownloadStatusStringComponent>()?.status)
        // The download state provider maps the server path to its local location; the size given
        // here does not enter the check.
        val file = BaseApp.getApplication().assembly.getInstance(FileDownloadStateProvider::class.java)
            .getLocalFile(ApiFile("/files/info/travel.pdf", 0))
        assertTrue(java.io.File(file).exists())
    }

    /** Typed key by key in the action bar's search: the last query's matches, or "Nothing found"; back closes the search first. */
    @Test
    fun searchListsTheMatchesOrNothing() {
        rows()
        val activity = screen().view.activity
        activity.findViewById<View>(R.id.search).performClick()
        // search_src_text is the SearchView's text field, which exists only after the search
        // action is clicked.
        val field = activity.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        "price".forEach { field.append("$it") }
        // Each appended character can start its own query; the list must end on the matches of the
        // full "price".
        assertEquals(listOf("Price lists", "Price list 2024"), rows { it.firstOrNull() == "Price lists" })

        // Clearing first makes "zzz" a fresh query and not an extension of "price".
        field.setText("")
        "zzz".forEach { field.append("$it") }
        rows { it.isEmpty() }
        // After the list empties, the extra half second of real time followed by rows { true }
        // checks that no late result from an earlier query fills it again.
        Thread.sleep(500)
        assertEquals(emptyList<String?>(), rows { true })
        // The failure message lists every text on screen to show what appeared instead.
        assertTrue(texts(screen().view.root).toString(), "Nothing found" in texts(screen().view.root))

        // A full back press, down then up, sent to the decor view closes the search before any
        // navigation back.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { activity.window.decorView.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        assertFalse(field.isShown)
        // Closing the search restores the top-level categories.
        assertEquals(listOf(null, "Company", "Products"), rows())
    }

    @Test
    fun offlineTheKeptCatalogueIsSearched() {
        rows()
        val app = BaseApp.getApplication()
        // With no active network the interactor must search the catalogue kept locally from the
        // earlier load.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        // Queried in capitals to show the match ignores case. The result maps each category row to
        // its matching materials.
        val result = runBlocking { screen().interactor.getMaterialsBySearch("CONDUCT", 1) }

        assertEquals(listOf("Policies"), result.items.keys.map { it.get<TitleComponent>()?.title })
        assertEquals(listOf("Code of conduct"), result.items.values.single().map { it.get<TitleComponent>()?.title })
        // One match fits the first page, so it is also the last.
        assertEquals(true, result.lastPage)
    }
}
