/*
 * Checks BaseDetailsPresenter's load rule with a presenter whose loadData succeeds only once
 * stored holds data, and whose receiveData fills stored and reports success at once. After
 * viewCreated, the placeholder (the first child of the view root) is visible. The first showed
 * finds nothing stored, receives once and shows the data. Later showed calls do not receive again,
 * and needReload brings the placeholder back until the next showed.
 */
package com.elberex.core.screens.details

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.elberex.core.R
import com.elberex.screens.ScreenArguments
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The details screens' load rule: the placeholder covers the content until the data is shown. */
@RunWith(RobolectricTestRunner::class)
class BaseDetailsPresenterTest {
    class DetailsView : BaseDetailsView<DetailsPresenter>() {
        override fun getPlaceHolderLayoutId() = R.layout.item_empty
    }

    class DetailsPresenter : BaseDetailsPresenter<RouterWrapper, DetailsView, Interactor, ScreenArguments>() {
        var stored: String? = null
        val shown = mutableListOf<String?>()
        var received = 0
        /**
         * Returning false while nothing is stored is what makes the presenter fall back to
         * receiveData.
         */
        override fun loadData() = stored != null
        override fun receiveData() {
            received++
            stored = "event $received"
            // Success is expected to reach onDataLoaded, which records what was shown.
            onReceiveSuccess()
        }
        override fun onDataLoaded() {
            super.onDataLoaded()
            shown += stored
        }
    }

    @Test
    fun receivesMissingDataAndReloadsWhenOutOfDate() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = DetailsView().apply { initAndroidView(null, null, activity) }
        val placeHolder = (view.root as ViewGroup).getChildAt(0)
        val presenter = DetailsPresenter().apply { setView(view) }

        presenter.viewCreated()
        assertEquals(View.VISIBLE, placeHolder.visibility)
        presenter.showed()
        assertEquals(listOf("event 1"), presenter.shown)
        assertEquals(View.GONE, placeHolder.visibility)

        // A second showed with the data already shown does not receive again.
        presenter.showed()
        assertEquals(1, presenter.received)

        presenter.needReload()
        assertEquals(View.VISIBLE, placeHolder.visibility)
        presenter.showed()
        // After needReload the data comes from stored, so shown repeats event 1 and received stays
        // at 1.
        assertEquals(listOf("event 1", "event 1"), presenter.shown)
        assertEquals(1, presenter.received)
    }
}
