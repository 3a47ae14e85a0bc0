/*
 * Seeds the stub server with an avatar URL, a badge and a KPI record for user 7, logs in, starts
 * the launcher and follows a rating link to that user's details screen. The details list is a
 * ConcatAdapter whose first adapter holds the header and the material sections and whose second
 * holds the KPI group. The test checks the data items first, then lays the list out to read the
 * bound views. The layout calls are needed because findViewHolderForAdapterPosition returns only
 * holders that have been laid out.
 */
package com.elberex.rating.screens.detalization

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.view.adapters.header_expandable.Category
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.adapters.header_expandable.Status
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.rating.R
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** R1: a user's rating details, opened by the rating module's link: place, points, avatar, badges, the sections of what they came from and the KPI. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DetalizationScreenTest {

    @Test
    fun showsTheUsersPlaceAndSections() {
        val store = (BaseApp.getApplication() as TestApp).server.store
        // The stored user already has an avatar object; only its url is replaced, and the header
        // must show this value.
        store.user(7)!!.getAsJsonObject("avatar").addProperty("url", "http://127.0.0.1/files/anna.png")
        // Seeding happens before the screen is opened, so its first load already includes the
        // badge and the KPI record.
        store.add("user_badges", JsonParser.parseString("""{"user_id": 7, "badge_id": 61, "manager_id": 12}""").asJsonObject)
        store.add("kpi", JsonParser.parseString("""{"user_id": 7, "id": 3, "name": "Stock count", "points": 5, "date": 1713100000}""").asJsonObject)
        logIn()
        startActivities(LauncherIntent(null))
        val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        moduleManager.forward("elberex://app/achievements/111/user/7")
        // The top module item is a screen module whose own router holds the details screen; the
        // casts fail the test if the link opened anything else.
        val screen = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen as DetalizationScreen
        val list = screen.view.root.findViewById<RecyclerView>(R.id.list)
        val rows = (list.adapter as ConcatAdapter).adapters[0] as DetalizationAdapter
        // Idles the main looper one simulated second at a time, with a short real sleep between
        // tries, so work done off the main thread can progress.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (rows.itemCount > 0) return@repeat
            Thread.sleep(50)
        }

        // Item 0 is the header bean, with place 2 and 120 points.
        val header = rows.getItem(0) as HeaderBean
        assertEquals(2, header.number)
        assertEquals(120, header.keyPoints)
        // Only the Category items are kept, and they are compared in order: not started, failed,
        // succeeded, each with its two counts.
        val sections = (0 until rows.itemCount).map { rows.getItem(it) }.filterIsInstance<Category>()
        assertEquals(
            listOf(Category(Status.NOT_STARTED, 1, 10), Category(Status.FAIL, 1, 3), Category(Status.SUCCESS, 3, 68)),
            sections
        )
        assertEquals("Weekly report", (rows.getItem(2) as RatingMaterialModel).title)
        // A measure with zero specs followed by a fixed 1080 by 1920 layout makes the RecyclerView
        // bind its visible holders, so the views at position 0 can be read.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val head = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Place 2", head.findViewById<TextView>(R.id.place).text)
        // The avatar view holds the image model, and its small-size URL must be the one seeded
        // above.
        assertEquals("http://127.0.0.1/files/anna.png", head.findViewById<ElberexImageView>(R.id.avatar).image?.get(Image.Size.SMALL)?.url)
        // The one seeded badge gives one child in the badges container.
        assertEquals(1, head.findViewById<ViewGroup>(R.id.badges).childCount)

        // the KPI group shows two of its three points until "Show all"
        val kpi = (list.adapter as ConcatAdapter).adapters[1]
        // Position rows.itemCount is the first item of the second adapter in the concatenated
        // list, the KPI item that carries the expand control.
        list.scrollToPosition(rows.itemCount)
        // A second layout binds the holders at the scrolled position.
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(rows.itemCount)!!.itemView.findViewById<View>(R.id.expand).performClick()
        // Expanding changes the KPI adapter's count to four.
        assertEquals(4, kpi.itemCount)
    }
}
