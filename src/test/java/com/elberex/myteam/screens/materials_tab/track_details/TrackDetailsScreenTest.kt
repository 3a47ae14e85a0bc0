/*
 * Opens a team member's materials screen and checks the track and test rows with their progress
 * labels. It then taps the track row and checks the track details screen. Texts come from texts(),
 * which sees only shown views, so every asserted label must be on screen.
 */
package com.elberex.myteam.screens.materials_tab.track_details

import android.widget.TextView
import com.elberex.TestApp
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.data.HeaderData
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.myteam.open
import com.elberex.myteam.openTeamAs
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M9: a member's learning track, opened from the member's materials. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TrackDetailsScreenTest {

    @Test
    fun showsTheMembersTrackFromTheirMaterials() {
        val modules = openTeamAs("dan")
        // The employee bean and the header carry member 12. The last argument is the same 11 the
        // other team tests pass.
        val materials = modules.open(MyTeamAndroidRouter.toEmployeeDetailsScreen(EmployeeListBean(12, "Eve Hill", null), HeaderData("Eve Hill"), 11))
        idle()
        val list = materials.view.root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)
        // The assertion message lists every shown text, so a failure shows what was there instead.
        assertTrue(texts(list).toString(), texts(list).containsAll(listOf("Sales track", "50%, In progress", "Product quiz", "80%, Passed")))
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Sales track" in texts(it) }.performClick()
        idle()
        val track = modules.currentScreen as TrackDetailsScreen
        val shown = texts(track.root)
        assertTrue(shown.toString(), shown.containsAll(listOf("Sales track", "50%", "Product overview")))
        // Only part of the last-active text is matched, so the exact day and time don't matter.
        assertTrue(shown.toString(), shown.any { it.startsWith("Last active ") && ".2024 at " in it })
        assertEquals("Sales track", track.root.findViewById<TextView>(R.id.title).text.toString())
    }
}
