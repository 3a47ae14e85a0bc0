/*
 * Shows banner slides in a horizontal list that snaps one slide at a time, and uses the given
 * countdown timer to fill each slide's bar and to advance slides. The timer is also paused by
 * presses on a slide and by scroll events. Every bind with banner data resets the timer before
 * deciding whether to run it again.
 */
package com.elberex.profile.screens.dashboard.adapter.banners

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.ElberexCountDownTimer
import com.elberex.profile.R
import com.elberex.profile.models.BannersUiModel
import com.elberex.profile.screens.dashboard.DashboardScreen
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

/**
 * The banner carousel: one slide at a time; with a speed and more than one slide, the shared
 * [timer] moves to the next slide every `speed` seconds (the slide's bar shows the countdown).
 * Holding a slide, or scrolling, stops the countdown until released.
 */
class BannersWidgetHolder(
    view: View,
    private val timer: ElberexCountDownTimer,
    clickListener: DashboardAdapter.WidgetClickListener,
    scrollListener: HorizontalScrollListener.ScrollEventListener,
    private val longPressListener: DashboardScreen.LongPressListener
) : CommonWidgetHolder<WidgetData>(view) {

    private val list: RecyclerView = itemView.findViewById(R.id.list)
    private val layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
    /**
     * true pauses the timer and turns refresh off, false resumes both, so each press is expected
     * to end with a release.
     */
    private val adapter = BannersAdapter(clickListener) { pressed ->
        if (pressed) {
            timer.pauseTimer()
            longPressListener.onLongPress()
        } else {
            timer.resumeTimer()
            longPressListener.onPressUp()
        }
    }

    init {
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.isNestedScrollingEnabled = false
        // Snapping stops each fling on a whole slide, which lets currentPosition read the first
        // fully visible item as the current slide.
        PagerSnapHelper().attachToRecyclerView(list)
        // Scroll start and end go to scrollListener, which pauses and resumes the same timer.
        list.addOnScrollListener(HorizontalScrollListener(scrollListener))
    }

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)
        // Data other than BannersUiModel binds nothing here and leaves the timer untouched.
        val banners = actualData as? BannersUiModel ?: return
        adapter.setItems(banners.slides)
        // Called on every banner bind before any new countdown is set up; with speed 0 or a single
        // slide nothing restarts the timer.
        timer.destroy()
        if (banners.speed > 0 && banners.slides.size > 1) {
            // Seconds to milliseconds: speed 5 gives 5000.
            val duration = banners.speed * 1000L
            // left is what remains of duration: with 5000 and 2000 left, the bar is 1 - 0.4 = 0.6
            // full.
            timer.onTick = { left -> adapter.changeTimer(currentPosition(), 1f - left.toFloat() / duration) }
            timer.onFinish = {
                list.smoothScrollToPosition((currentPosition() + 1) % adapter.itemCount)
                timer.restartTimer()
            }
            // Ticks every 100 ms, so a 5000 ms countdown moves the bar in steps of 0.02.
            timer.setTimes(duration, TICK_MILLIS)
            timer.startTimer()
        }
    }

    /**
     * -1 when no slide is fully visible, as in mid-scroll, becomes 0.
     */
    private fun currentPosition(): Int = layoutManager.findFirstCompletelyVisibleItemPosition().coerceAtLeast(0)

    private companion object {
        const val TICK_MILLIS = 100L
    }
}
