/*
 * Looks up the framed layout's views once from root and then drives them. The centre and bottom
 * control bars change together by alpha, either through frameControlAnimation or at once. The
 * material's counts, title, HTML text and the choice between video and cover image are filled from
 * a DiscoverBean. The last quality label is kept, so the toggle can show it again after being
 * hidden. Seek buttons and shadows change visibility by id, and taps are placed in a third of the
 * video area.
 */
package com.elberex.discover.screens.details.frame_player

import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea
import com.elberex.core.view.image.ElberexImageView
import com.elberex.discover.R
import com.elberex.discover.data.beans.DiscoverBean

/**
 * The framed (not full-screen) layout of the discover material page: its player controls (shown,
 * hidden, faded by [frameControlAnimation]), the material's title, text, image and counts.
 */
class FramePlayerHelper(private val root: View, @Suppress("UNUSED_PARAMETER") activity: Activity) {
    /**
     * Both bars fade together. The bottom bar is also looked up on its own for its typed methods.
     */
    private val controls = listOf<View>(root.findViewById(R.id.frame_video_center_control), root.findViewById(R.id.frame_video_bottom_control))
    private val bottomBar: FramePlayerControlBottomBarView = root.findViewById(R.id.frame_video_bottom_control)
    private val likes: TextView = root.findViewById(R.id.frame_likes)
    private val views: TextView = root.findViewById(R.id.frame_views)
    private val comments: TextView = root.findViewById(R.id.frame_comments)
    private val title: TextView = root.findViewById(R.id.frame_title)
    private val description: WebView = root.findViewById(R.id.frame_description)
    private val image: ElberexImageView = root.findViewById(R.id.frame_material_image)
    private val videoLayout: View = root.findViewById(R.id.frame_video_layout)
    /**
     * The last quality label set, null until frameSetSd or frameSetHd runs.
     */
    private var qualityText: String? = null

    /** Fades the controls between hidden (0) and shown (1). */
    val frameControlAnimation: ValueAnimator = ValueAnimator().apply {
        // A 300 ms fade that starts with only an end value of 1 set.
        duration = 300L
        setFloatValues(1f)
        // Every frame copies the animated value to each bar's alpha. The cast means any values set
        // on this animator later must be floats.
        addUpdateListener { animator -> controls.forEach { it.alpha = animator.animatedValue as Float } }
    }

    /**
     * Changes alpha only, leaving visibility as it is. frameVisibleControls sets visibility.
     */
    fun frameHideControlsWithoutAnim() = controls.forEach { it.alpha = 0f }

    fun frameShowControlsWithoutAnim() = controls.forEach { it.alpha = 1f }

    fun frameVisibleControls() = controls.forEach { it.visibility = View.VISIBLE }

    fun updateLikes(bean: DiscoverBean) {
        likes.text = bean.likes.toString()
        // The selected state marks a like by this user.
        likes.isSelected = bean.isLiked
        // The description names what a tap would do: "unlike" when already liked, "like"
        // otherwise.
        likes.contentDescription = root.context.getString(if (bean.isLiked) R.string.discover_unlike_button else R.string.discover_like_button)
    }

    fun updateViews(bean: DiscoverBean) {
        views.text = bean.views.toString()
    }

    fun updateComment(bean: DiscoverBean) {
        comments.text = bean.comments.toString()
    }

    /** The title and text; the video when [isVideo], else the cover image. */
    fun updateDescription(bean: DiscoverBean, isVideo: Boolean) {
        title.text = bean.name
        // Loaded as UTF-8 HTML with no base URL. A null description gives an empty page.
        description.loadDataWithBaseURL(null, bean.description.orEmpty(), "text/html", "utf-8", null)
        // Exactly one of the video area and the cover image is visible, and the image is loaded
        // only when it is shown.
        videoLayout.visibility = if (isVideo) View.VISIBLE else View.GONE
        image.visibility = if (isVideo) View.GONE else View.VISIBLE
        if (!isVideo) image.setImage(bean.image)
    }

    fun frameSetSd() {
        qualityText = root.context.getString(R.string.learn_video_sd)
        bottomBar.setQualityText(qualityText)
    }

    fun frameSetHd() {
        qualityText = root.context.getString(R.string.learn_video_hd)
        bottomBar.setQualityText(qualityText)
    }

    /**
     * Showing the toggle again restores the last label, or SD when none was set. Hiding it passes
     * null text to the bar.
     */
    fun frameShowQualityToggle() = bottomBar.setQualityText(qualityText ?: root.context.getString(R.string.learn_video_sd))

    fun frameHideQualityToggle() = bottomBar.setQualityText(null)

    fun frameSetSpeedText(speed: String) = bottomBar.setSpeedText(speed)

    fun frameShowShadowForward() = show(R.id.frame_shadow_forward, true)

    fun frameHideShadowForward() = show(R.id.frame_shadow_forward, false)

    fun frameShowShadowPrev() = show(R.id.frame_shadow_prev, true)

    fun frameHideShadowPrev() = show(R.id.frame_shadow_prev, false)

    fun frameShowButtonPrev() = show(R.id.frame_seek_prev_sh, true)

    fun frameShowButtonForward() = show(R.id.frame_seek_forward_sh, true)

    fun frameHideButtonPrev() = show(R.id.frame_seek_prev_sh, false)

    fun frameHideButtonForward() = show(R.id.frame_seek_forward_sh, false)

    fun frameShowBuffering() = bottomBar.showBuffering(true)

    fun frameHideBuffering() = bottomBar.showBuffering(false)

    /** The third of the video that [xDp] (from its left edge, in dp) falls in. */
    fun frameDetectClickArea(xDp: Float): ScreenArea {
        // Converts the video area's width to dp, so it matches xDp. For example, 1080 px at
        // density 3 is 360 dp: taps under 120 dp are LEFT, taps over 240 dp are RIGHT, and the
        // rest are CENTER. Before layout the width is 0, so any positive x counts as RIGHT.
        val widthDp = videoLayout.width / root.resources.displayMetrics.density
        return when {
            xDp < widthDp / 3 -> ScreenArea.LEFT
            xDp > widthDp * 2 / 3 -> ScreenArea.RIGHT
            else -> ScreenArea.CENTER
        }
    }

    private fun show(id: Int, visible: Boolean) {
        // Uses INVISIBLE rather than GONE, so nearby views do not move. An id not found under root
        // is skipped.
        root.findViewById<View>(id)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
