/*
 * Looks up the full-screen layout's views once and then drives them. The toolbar, centre bar and
 * bottom bar change together by alpha, either through controlAnimation or at once.
 * animationAppearance makes the whole content visible and fades it in. The toolbar title and its
 * colour are exposed as properties. The last quality label is kept so the toggle can show it
 * again, and taps are placed in a third of the screen.
 */
package com.elberex.discover.screens.details.full_screen_player

import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import com.elberex.core.screens.videoplayer.PlayerControlBottomBarView
import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea
import com.elberex.core.view.ElberexToolbar
import com.elberex.discover.R

/**
 * The full-screen layout of the discover player: its controls (shown, hidden, faded by
 * [controlAnimation]), its toolbar's [title], and [animationAppearance], which fades it in.
 */
class FullScreenPlayerHelper(private val root: View, @Suppress("UNUSED_PARAMETER") activity: Activity) {
    private val content: View = root.findViewById(R.id.full_video_content)
    /**
     * The toolbar's id comes from the core module's resources, and the other ids from this
     * module's.
     */
    private val toolbar: ElberexToolbar = root.findViewById(com.elberex.core.R.id.video_top_bar)
    private val bottomBar: PlayerControlBottomBarView = root.findViewById(R.id.video_bottom_control)
    /**
     * Unlike the framed layout, the toolbar fades along with the controls.
     */
    private val controls = listOf<View>(root.findViewById(R.id.video_center_control), bottomBar, toolbar)
    /**
     * The last quality label set, null until setSd or setHd runs.
     */
    private var qualityText: String? = null

    /**
     * Returns the toolbar's title as text, or "" when it has none.
     */
    var title: String
        get() = toolbar.title?.toString().orEmpty()
        set(value) {
            toolbar.title = value
        }

    /**
     * Kept in the field so the getter returns it, and passed to the toolbar on every set.
     */
    var titleColor: Int = 0
        set(value) {
            field = value
            toolbar.setTitleTextColor(value)
        }

    /** Fades the controls between hidden (0) and shown (1). */
    val controlAnimation: ValueAnimator = ValueAnimator().apply {
        // A 300 ms fade that starts with only an end value of 1 set.
        duration = 300L
        setFloatValues(1f)
        // The cast means any values set on this animator later must be floats.
        addUpdateListener { animator -> controls.forEach { it.alpha = animator.animatedValue as Float } }
    }

    /** Shows the full-screen layout and fades it in. */
    val animationAppearance: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 350L
        // The content's alpha follows the value from 0 to 1 over 350 ms.
        addUpdateListener { content.alpha = it.animatedValue as Float }
        addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: android.animation.Animator) {
                // The content becomes visible only when the animation starts, so the fade runs on
                // a shown view.
                content.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Changes alpha only, leaving visibility as it is. visibleControls sets visibility.
     */
    fun hideControlsWithoutAnim() = controls.forEach { it.alpha = 0f }

    fun showControlsWithoutAnim() = controls.forEach { it.alpha = 1f }

    fun visibleControls() = controls.forEach { it.visibility = View.VISIBLE }

    fun setSd() {
        qualityText = root.context.getString(R.string.learn_video_sd)
        bottomBar.setQualityText(qualityText)
    }

    fun setHd() {
        qualityText = root.context.getString(R.string.learn_video_hd)
        bottomBar.setQualityText(qualityText)
    }

    /**
     * Showing the toggle again restores the last label, or SD when none was set. Hiding it passes
     * null text to the bar.
     */
    fun showQualityToggle() = bottomBar.setQualityText(qualityText ?: root.context.getString(R.string.learn_video_sd))

    fun hideQualityToggle() = bottomBar.setQualityText(null)

    fun setSpeedText(speed: String) = bottomBar.setSpeedText(speed)

    fun showShadowForward() = show(R.id.shadow_forward, true)

    fun hideShadowForward() = show(R.id.shadow_forward, false)

    fun showShadowPrev() = show(R.id.shadow_prev, true)

    fun hideShadowPrev() = show(R.id.shadow_prev, false)

    fun showButtonPrev() = show(R.id.seek_prev_sh, true)

    fun showButtonForward() = show(R.id.seek_forward_sh, true)

    fun hideButtonPrev() = show(R.id.seek_prev_sh, false)

    fun hideButtonForward() = show(R.id.seek_forward_sh, false)

    /** The third of the screen that [xDp] (from its left edge, in dp) falls in. */
    fun detectClickArea(xDp: Float): ScreenArea {
        // Uses the root's width in dp. For example, 2400 px at density 3 is 800 dp, so taps below
        // about 266.7 dp are LEFT, taps above about 533.3 dp are RIGHT, and the rest are CENTER.
        val widthDp = root.width / root.resources.displayMetrics.density
        return when {
            xDp < widthDp / 3 -> ScreenArea.LEFT
            xDp > widthDp * 2 / 3 -> ScreenArea.RIGHT
            else -> ScreenArea.CENTER
        }
    }

    private fun show(id: Int, visible: Boolean) {
        // Uses INVISIBLE rather than GONE, so the layout does not shift. An id not found under
        // root is skipped.
        root.findViewById<View>(id)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
