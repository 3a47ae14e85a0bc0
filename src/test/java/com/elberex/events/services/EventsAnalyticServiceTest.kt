/*
 * Takes the events analytics service from the app assembly, fires two actions, and checks that the
 * last two messages logged under the "Analytics" tag are the action names in call order.
 */
package com.elberex.events.services

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** E6: the events actions go to the analytics manager under their names. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class EventsAnalyticServiceTest {

    @Test
    fun sendsTheActionNames() {
        val service = BaseApp.getApplication().assembly.getInstance(EventsAnalyticService::class.java)
        service.sendParticipateClickEvent()
        service.sendShareClick()
        // takeLast(2) ignores whatever was logged under the tag earlier, such as during app start.
        assertEquals(
            listOf("events_participate_btn", "events_item_share_btn"),
            ShadowLog.getLogsForTag("Analytics").map { it.msg }.takeLast(2)
        )
    }
}
