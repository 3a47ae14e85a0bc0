/*
 * Shows a discover material's details and plays its video through one shared ExoPlayer, in either
 * an inline frame layout or a full-screen layout. Each layout has its own controls, touch
 * listener, audio manager reference, player listener and prepared flag. The isFullScreen flag
 * decides which set handles hardware volume keys and progress fades. toFullScreen and toFrame move
 * the player between frameVideoView and videoView, set or clear the window's full-screen flag and
 * animate the frame. Most show and hide calls from the presenter are forwarded to
 * FramePlayerHelper (frame-prefixed names) or FullScreenPlayerHelper, and playback speed is kept
 * as a display label in currentSpeed.
 */
package com.elberex.discover.screens.details

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HdQualityComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.SdQualityComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.invisible
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.screens.videoplayer.OnVideoProgressChange
import com.elberex.core.screens.videoplayer.PlayerControlBottomBarView
import com.elberex.core.screens.videoplayer.PlayerControlCenterBarClickListener
import com.elberex.core.screens.videoplayer.PlayerControlCenterBarView
import com.elberex.core.screens.videoplayer.PlayerControlVolumeBarView
import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea
import com.elberex.core.screens.videoplayer.exoPlayer.adapter.QualityPlayerAdapter
import com.elberex.core.screens.videoplayer.exoPlayer.adapter.SpeedPlayerAdapter
import com.elberex.core.screens.videoplayer.video_quality.Quality
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeListener
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeType
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeStateChangeManager
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.string
import com.elberex.core.tint
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.RewindInfinityView
import com.elberex.core.view.adapters.tags.ChipsAdapter
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.webview.FullScreenChromeClient
import com.elberex.core.visible
import com.elberex.discover.R
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.screens.details.frame_player.FramePlayerControlBottomBarView
import com.elberex.discover.screens.details.frame_player.FramePlayerControlCenterBarView
import com.elberex.discover.screens.details.frame_player.FramePlayerHelper
import com.elberex.discover.screens.details.full_screen_player.FullScreenPlayerHelper
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Acts as the presenter's view and as a VolumeChangeListener, receiving hardware volume key events
 * from the manager it registers with in bindView.
 */
class DiscoverMaterialDetailsView :
    BaseDetailsView<DiscoverMaterialDetailsPresenter>(),
    VolumeChangeListener {

    /**
     * Menu for the frame toolbar, inflated in bindView through inflateMenu; the full-screen
     * toolbar inflates R.menu.menu_details_player instead.
     */
    override fun getMenuResourceId() = R.menu.menu_discover_details

    private var favoriteMenuItem: MenuItem? = null

    /**
     * Chooses the control set for volume keys and fade calls. The frameMinimize click and
     * toFullScreen set it to true; bindView and toFrame set it to false.
     */
    private var isFullScreen = false
    /**
     * Taken from the application assembly. bindView adds this view as a listener and destroy
     * removes it, so volume keys reach volumeChanged only between those two calls.
     */
    private val frameVolumeStateChangeManager =
        BaseApp.getApplication().assembly.getInstance(VolumeStateChangeManager::class.java)

    /**
     * Built lazily, on first use, from root and the activity; every frame-prefixed delegate below
     * goes through this instance.
     */
    private val framePlayerHelper by lazy {
        FramePlayerHelper(root, getActivity())
    }

    /**
     * Built lazily like framePlayerHelper and used by every unprefixed control delegate.
     */
    private val fullScreenPlayerHelper by lazy {
        FullScreenPlayerHelper(root, getActivity())
    }

    /**
     * In full screen each key press moves the music stream one step, shows the volume bar with the
     * new level, and restarts the 3-second fade that hides the bar. In frame mode only the stream
     * volume changes and no bar is shown. Types other than up and down are ignored.
     */
    override fun volumeChanged(type: VolumeChangeType) {
        if (isFullScreen) {
            when (type) {
                VolumeChangeType.VOLUME_UP -> {
                    visible(videoVolumeControl)
                    audioManager?.apply {
                        adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, Int.MIN_VALUE)
                        // The level is read back from the AudioManager after the change, so the
                        // bar shows the volume the stream actually reached rather than an assumed
                        // step.
                        val newVolume = videoVolumeControl.getCurrentVolumePercentage(this)
                        videoVolumeControl.setupVolumeIndicator(newVolume)
                        videoVolumeControl.setVolumeLevel(newVolume)
                        videoVolumeControl.setCurrentVolumeState(videoVolumeControl.getVolumeState(newVolume))
                    }
                    // The fade restarts from its current animated value toward 0, so every key
                    // press restarts the 3-second window; its end listener, set where
                    // volumeControlAnimation is built, hides the bar.
                    volumeControlAnimation.setFloatValues(volumeControlAnimation.animatedValue as Float, 0f)
                    volumeControlAnimation.start()
                }
                VolumeChangeType.VOLUME_DOWN -> {
                    visible(videoVolumeControl)
                    audioManager?.apply {
                        adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, Int.MIN_VALUE)
                        val newVolume = videoVolumeControl.getCurrentVolumePercentage(this)
                        videoVolumeControl.setupVolumeIndicator(newVolume)
                        videoVolumeControl.setVolumeLevel(newVolume)
                        videoVolumeControl.setCurrentVolumeState(videoVolumeControl.getVolumeState(newVolume))
                    }
                    volumeControlAnimation.setFloatValues(volumeControlAnimation.animatedValue as Float, 0f)
                    volumeControlAnimation.start()
                }
                else -> Unit
            }
        } else {
            // The frame layout has no volume bar, so here the keys only change the stream through
            // frameAudioManager. While that is null, before bindView, nothing happens.
            when (type) {
                VolumeChangeType.VOLUME_UP -> frameAudioManager?.apply {
                    adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, Int.MIN_VALUE)
                }
                VolumeChangeType.VOLUME_DOWN -> frameAudioManager?.apply {
                    adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, Int.MIN_VALUE)
                }
                else -> Unit
            }
        }
    }

    // region player

    private val minimize by bind<ElberexImageComponentView>(R.id.minimize)

    /**
     * The frame_* views belong to the inline layout; seekCanNot, shadow and controlsSh are their
     * full-screen counterparts. The progress listener hides both sets.
     */
    private val frameSeekCanNot by bind<TextView>(R.id.frame_seek_can_not)
    private val frameShadow by bind<LinearLayout>(R.id.frame_shadow)
    private val frameControlsSh by bind<ConstraintLayout>(R.id.frame_controls_sh)

    private val shadow by bind<LinearLayout>(R.id.shadow)
    private val seekCanNot by bind<TextView>(R.id.seek_can_not)
    private val controlsSh by bind<ConstraintLayout>(R.id.controls_sh)

    private val frameVideoCenterControl by bind<FramePlayerControlCenterBarView>(R.id.frame_video_center_control)
    private val videoVolumeControl by bind<PlayerControlVolumeBarView>(R.id.video_volume_control)
    private val videoCenterControl by bind<PlayerControlCenterBarView>(R.id.video_center_control)

    private val frameSeekForwardSh by bind<RewindInfinityView>(R.id.frame_seek_forward_sh)

    private val frameSeekPrevSh by bind<RewindInfinityView>(R.id.frame_seek_prev_sh)

    private val frameToolbar by bind<ElberexToolbar>(R.id.frame_toolbar)

    /**
     * Looked up lazily with findViewById instead of bind; in bindView a click on it sets
     * isFullScreen and asks the presenter to go full screen.
     */
    private val frameMinimize by lazy {
        root.findViewById<ElberexImageComponentView>(R.id.frame_minimize)
    }

    private val frameLikes by bind<AppCompatTextView>(R.id.frame_likes)

    private val frameMaterialImage by bind<ElberexImageView>(R.id.frame_material_image)

    private val frameComments by bind<AppCompatTextView>(R.id.frame_comments)

    private val frameVideoBottomControl by bind<FramePlayerControlBottomBarView>(R.id.frame_video_bottom_control)


    private val frameMainContainer by bind<FrameLayout>(R.id.frame_main_container)
    private val mainContainer by bind<FrameLayout>(R.id.main_container)
    private val videoBottomControl by bind<PlayerControlBottomBarView>(R.id.video_bottom_control)

    private val frameVideoView by bind<PlayerView>(R.id.frame_video_view)
    private val videoView by bind<PlayerView>(R.id.video_view)
    private val frameVideoContent by bind<View>(R.id.frame_video_content)
    private val fullVideoContent by bind<View>(R.id.full_video_content)
    private val frameVideoLayout by bind<ConstraintLayout>(R.id.frame_video_layout)

    private val shadowTransition by bind<View>(R.id.shadow_transition)

    private val frameDescription by bind<WebView>(R.id.frame_description)

    /**
     * Tag chips adapter tied to the presenter; updateDescription fills it when tags are non-null.
     */
    private val frameTagsAdapter by lazy {
        ChipsAdapter<DiscoverMaterialDetailsPresenter>(presenter)
    }

    /**
     * Routes the frame bottom bar's quality and speed taps to the presenter; clicks from any other
     * view id are ignored.
     */
    private val frameBottomControlClickListener = View.OnClickListener {
        when (it.id) {
            R.id.frame_quality -> presenter.onQualityClick()
            R.id.frame_speed -> presenter.onSpeedClick()
        }
    }

    /**
     * Registered on both bottom bars in bindView, so each progress tick from either bar runs the
     * auto-hide for the frame controls and for the full-screen controls.
     */
    private val bottomControlProgressChangeListener = object : OnVideoProgressChange {

        // Passing the current playWhenReady keeps play or pause unchanged across the seek.
        override fun seekTo(timeMs: Long) = presenter.onSeekTo(timeMs, playWhenReady = player.playWhenReady)

        override fun onProgressChanged(value: Long) {
            presenter.onProgressChanged(value)
            // Loading means the buffer has not reached the current position, with that position
            // clamped to the content length. For example, position 12000, duration 10000 and
            // buffered 9000 give 9000 < 10000, so loading is true.
            presenter.onLoadingChanged(player.bufferedPosition < player.currentPosition.coerceAtMost(player.contentDuration))
            val currentTimeMillis = System.currentTimeMillis()
            // While playback is requested and the "can not seek" text is visible, the dimming
            // shadow is hidden.
            if (player.playWhenReady && frameSeekCanNot.visibility == View.VISIBLE) invisible(frameShadow)
            // Auto-hide: once more than 300 ms have passed since the last touch-up, a tick hides
            // the seek buttons, their shadows and the container. For example, a touch-up at 1000
            // and a tick at 1350 give 350 > 300, so the controls hide.
            if (currentTimeMillis - (frameLastTouchTime) > 300) {
                if (frameControlsSh.visibility == View.VISIBLE) {
                    frameHideButtonPrev()
                    frameHideShadowPrev()
                    frameHideButtonForward()
                    frameHideShadowForward()
                    invisible(frameControlsSh)
                }
            }

            val currentTimeMillis2 = System.currentTimeMillis()
            if (player.playWhenReady && seekCanNot.visibility == View.VISIBLE) invisible(shadow)
            if (currentTimeMillis2 - (lastTouchTime) > 300) {
                if (controlsSh.visibility == View.VISIBLE) {
                    hideButtonPrev()
                    hideShadowPrev()
                    hideButtonForward()
                    hideShadowForward()
                    invisible(controlsSh)
                }
            }
        }

        // While the seek bar is dragged, both center bars, both shadows and the toolbar are
        // hidden, and the presenter's hide timer restarts.
        override fun onSeekInProcess() {
            invisible(frameVideoCenterControl)
            invisible(frameShadow)
            presenter.resetHideBarsTime()
            invisible(toolbar)
            invisible(videoCenterControl)
            invisible(shadow)
        }

        // After the drag both layouts' controls and shadows come back.
        override fun onSeekFinish() {
            frameVisibleControls()
            visible(frameShadow)
            visibleControls()
            visible(shadow)
        }
    }

    /**
     * Handler for the frame center bar; forwards tap seeks with their direction and one-tap flag,
     * plus the current playWhenReady, to the presenter.
     */
    private val framePlayerControlCenterBarClickListener = object : PlayerControlCenterBarClickListener {

        override fun onSeekTo(timeMs: Long, direction: ScreenArea, isSeekByOneTap: Boolean) {
            presenter.onSeekTo(timeMs, direction, isSeekByOneTap, player.playWhenReady)
        }

        override fun resetHideBarsTime() {
            presenter.resetHideBarsTime()
        }
    }

    /**
     * A single ExoPlayer serves both layouts and is created on first access, which happens in
     * bindView. The load control's arguments are min and max buffer (50000 ms each), 2500 ms
     * before playback starts and 5000 ms after a rebuffer.
     */
    val player by lazy {
        ExoPlayer.Builder(context)
            .setTrackSelector(DefaultTrackSelector(context))
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        50000,
                        50000,
                        2500,
                        5000
                    )
                    .build()
            ).build()
    }

    /**
     * Window index saved by pause and used by applySeekTo; it stays 0 until pause is first called.
     */
    private var resumeWindow = 0

    var frameMainTouchListener: View.OnTouchListener = View.OnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A single tap or a double tap is judged against the last touch-up time. For
                // example, an up at 5000 and a down at 5200 give 5200 > 5300 false, so the seek
                // branch runs. A down at 5400 counts as a single tap and asks the presenter to
                // toggle the controls.
                frameCurrentTouchTime = System.currentTimeMillis()
                // A second tap shortly after the previous one is a double tap that seeks
                if (frameCurrentTouchTime > frameInitTouchTime + 300L) {
                    presenter?.onVideoClick()
                } else {
                    frameHideControlsWithoutAnim()
                    // x is converted with pxToDp before the helper picks a side; any area other
                    // than LEFT or RIGHT does nothing.
                    when (frameDetectClickArea(pxToDp(event.x.toInt()))) {
                        ScreenArea.LEFT -> frameVideoCenterControl.seekPrevDoubleTap(ScreenArea.LEFT)
                        ScreenArea.RIGHT -> frameVideoCenterControl.seekForwardDoubleTap(ScreenArea.RIGHT)
                        else -> Unit
                    }
                }
                frameInitY = event.y
                frameAudioManager?.let { frameInitVolume = it.getStreamVolume(AudioManager.STREAM_MUSIC) }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Both times are set on up or cancel: frameInitTouchTime opens the double-tap
                // window and frameLastTouchTime starts the 300 ms auto-hide in the progress
                // listener.
                frameInitTouchTime = System.currentTimeMillis()
                frameLastTouchTime = System.currentTimeMillis()
            }
            else -> Unit
        }
        // Returning true claims the gesture, so the container keeps receiving its later events.
        return@OnTouchListener true
    }

    // endregion

    val toolbar by lazy { root.findViewById<ElberexToolbar>(com.elberex.core.R.id.video_top_bar) }
    /**
     * Full-screen bottom bar clicks; same routing as the frame listener, but using the core
     * module's view ids.
     */
    private val bottomControlClickListener: View.OnClickListener = View.OnClickListener {
        when (it.id) {
            com.elberex.core.R.id.quality -> presenter.onQualityClick()
            com.elberex.core.R.id.speed -> presenter.onSpeedClick()
        }
    }

    /**
     * Haptic feedback from the application assembly, used on like and favorite taps.
     */
    private val hapticsService =
        BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    /**
     * Makes onVideoPrepared fire once per source. setSource and the end-of-video branch reset it.
     */
    private var prepared = false

    private val playerEventListener = object : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            if (!prepared) {
                // ExoPlayer reports a negative duration (TIME_UNSET) until it is known, so
                // preparation is reported only once the duration is 0 or more.
                if (player.duration >= 0L) {
                    presenter.onVideoPrepared()
                    prepared = true
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            presenter.onPlayError(error)
        }

        // On every state change this reports the play state, the position and the loading flag,
        // then syncs the full-screen play/pause icon.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            presenter.onPlayStateChanged(player.playWhenReady)
            presenter.onProgressChanged(player.currentPosition)
            presenter.onLoadingChanged(player.bufferedPosition < player.currentPosition.coerceAtMost(player.contentDuration))
            // The end is reported only when this source was reported prepared, the position has
            // reached the duration and the player is ENDED. Clearing the flag stops a second
            // report for the same source.
            if (prepared && player.currentPosition >= player.duration && playbackState == Player.STATE_ENDED) {
                presenter.onVideoEnd()
                prepared = false
            }
            videoCenterControl.setPlayPauseButton(player.playWhenReady)
        }
    }

    /**
     * Kept apart from prepared so the frame listener tracks preparation and end on its own;
     * setSource does not reset it.
     */
    private var framePrepared = false

    private val framePlayerEventListener = object : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            if (!framePrepared) {
                if (player.duration >= 0L) {
                    presenter.onVideoPrepared()
                    framePrepared = true
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            presenter.onPlayError(error)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            presenter.onPlayStateChanged(player.playWhenReady)
            presenter.onProgressChanged(player.currentPosition)
            presenter.onLoadingChanged(player.bufferedPosition < player.currentPosition.coerceAtMost(player.contentDuration))
            if (framePrepared && player.currentPosition >= player.duration && playbackState == Player.STATE_ENDED) {
                presenter.onVideoEnd()
                framePrepared = false
            }
            frameVideoCenterControl.setPlayPauseButton(player.playWhenReady)
        }
    }

    /**
     * Both are filled from AUDIO_SERVICE in bindView; until then the ?. calls skip every volume
     * change.
     */
    var audioManager: AudioManager? = null
    private var frameAudioManager: AudioManager? = null

    /**
     * The swipe length that equals a full volume range. A 1600 px root gives 800 px, so a 400 px
     * swipe is a change of 0.5.
     */
    val volumeSwipeHeight get() = root.height / 2f

    /**
     * Touch state for the full-screen gesture: initY and initVolume are taken at touch-down, and
     * the times drive double-tap detection and auto-hide.
     */
    var initY = 0f
    var currentTouchTime = 0L
    var lastTouchTime = 0L
    var initTouchTime = 0L
    var initVolume = 0

    private var frameInitY = 0f
    private var frameCurrentTouchTime = 0L
    var frameLastTouchTime = 0L
    private var frameInitTouchTime = 0L
    private var frameInitVolume = 0

    /**
     * The quality or speed sheet that is showing now, so hideBottomSheet can dismiss it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Used only as a 3-second timer: it runs from its current value to 0, and its end hides the
     * volume bar. Because it is built with setFloatValues(0f), animatedValue is a Float, and the
     * casts elsewhere rely on that.
     */
    val volumeControlAnimation = ValueAnimator().apply {
        duration = 3000L
        setFloatValues(0f)
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                gone(videoVolumeControl)
            }
        })
    }

    /**
     * Speed label with a comma decimal and "×". It is written to both speed labels on mode
     * switches and marks the selected row in the speed sheet. It starts at "1×".
     */
    private var currentSpeed = "1×"
    /**
     * Non-null while the full-screen "unable to play" alert is open, so a second call shows
     * nothing.
     */
    private var dialogNetworkGone: AlertDialog? = null

    private val playerControlCenterBarClickListener = object : PlayerControlCenterBarClickListener {

        override fun onSeekTo(timeMs: Long, direction: ScreenArea, isSeekByOneTap: Boolean) {
            presenter.onSeekTo(timeMs, direction, isSeekByOneTap, player.playWhenReady)
        }

        override fun resetHideBarsTime() {
            presenter.resetHideBarsTime()
        }
    }

    /**
     * Full-screen touch handling: the same single and double-tap logic as the frame listener, plus
     * vertical swipes that set the volume.
     */
    var mainTouchListener: View.OnTouchListener = View.OnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                currentTouchTime = System.currentTimeMillis()
                // A second tap shortly after the previous one is a double tap that seeks
                if (currentTouchTime > initTouchTime + 300L) {
                    presenter?.onVideoClick()
                } else {
                    hideControlsWithoutAnim()
                    when (detectClickArea(pxToDp(event.x.toInt()))) {
                        ScreenArea.LEFT -> videoCenterControl.seekPrevDoubleTap(ScreenArea.LEFT)
                        ScreenArea.RIGHT -> videoCenterControl.seekForwardDoubleTap(ScreenArea.RIGHT)
                        else -> Unit
                    }
                }
                initY = event.y
                audioManager?.let { initVolume = it.getStreamVolume(AudioManager.STREAM_MUSIC) }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Lifting the finger starts the 3-second fade that later hides the volume bar
                // shown by a swipe.
                volumeControlAnimation.setFloatValues(volumeControlAnimation.animatedValue as Float, 0f)
                volumeControlAnimation.start()
                initTouchTime = System.currentTimeMillis()
                lastTouchTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                val newY = event.y
                // A swipe counts only if it began more than 80 dp below the top and has moved more
                // than 20 dp vertically. Moving up makes initY − newY positive and raises the
                // volume.
                if (initY > dpToPx(80f) && Math.abs(initY - newY) > dpToPx(20f)) {
                    val percent = (initY - newY) / volumeSwipeHeight
                    visible(videoVolumeControl)
                    audioManager?.apply {
                        val max = getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        // The swipe fraction is added to the starting volume fraction. For
                        // example, initVolume 6 of max 15 gives 0.4, and a 400 px swipe up over an
                        // 800 px half-height gives 0.5, so the total is 0.9.
                        val percentCalc = percent + (initVolume.toFloat() / max.toFloat())
                        // The total is scaled by max: 15 * 0.9 = 13.5, truncated to 13. Flags
                        // 0 keeps the system volume panel hidden.
                        setStreamVolume(AudioManager.STREAM_MUSIC, (max * percentCalc).toInt(), 0)
                        val newVolume = videoVolumeControl.getCurrentVolumePercentage(this)
                        videoVolumeControl.setupVolumeIndicator(newVolume)
                        videoVolumeControl.setVolumeLevel(newVolume)
                        videoVolumeControl.setCurrentVolumeState(videoVolumeControl.getVolumeState(newVolume))
                    }
                }
            }
        }
        return@OnTouchListener true
    }

    /**
     * Wires both layouts to the shared player, both audio managers and the volume manager, then
     * leaves the screen in frame mode. Only frameVideoView holds the player, the full-screen
     * content is gone, the window full-screen flag is cleared and playback is requested. Finally
     * it configures the description WebView.
     */
    override fun bindView(view: View) {
        frameMinimize.setOnClickListener {
            isFullScreen = true
            presenter.toFullScreen()
        }
        frameSeekForwardSh.setIcon(R.drawable.ic_play_triangle_frame)
        frameSeekPrevSh.setIcon(R.drawable.ic_play_triangle_frame)
        frameToolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
        frameLikes.setOnClickListener {
            hapticsService.trigger(frameLikes)
            presenter.onLikeClick()
        }
        frameComments.setOnClickListener { presenter.onCommentsClick() }
        frameMaterialImage.setOnClickListener { presenter.onMaterialImageClick() }
        inflateMenu(getMenuResourceId())
        frameVolumeStateChangeManager.addListener(this)
        frameAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        frameVideoBottomControl.setPlayer(player)
        frameVideoBottomControl.setOnClickListener(frameBottomControlClickListener)
        frameVideoBottomControl.setOnProgressChangeListener(bottomControlProgressChangeListener)
        frameVideoCenterControl.setPlayerControlCenterBarHandler(framePlayerControlCenterBarClickListener)
        frameVideoCenterControl.setPlayer(player)
        player.addListener(framePlayerEventListener)
        player.playWhenReady = true
        frameMainContainer.setOnTouchListener(frameMainTouchListener)
        frameToolbar.setNavigationOnClickListener { presenter.back() }
        frameToolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        videoView.player = player
        videoBottomControl.setPlayer(player)
        videoBottomControl.setOnClickListener(bottomControlClickListener)
        videoBottomControl.setOnProgressChangeListener(bottomControlProgressChangeListener)
        videoCenterControl.setPlayerControlCenterBarHandler(playerControlCenterBarClickListener)
        videoCenterControl.setPlayer(player)
        player.addListener(playerEventListener)
        player.playWhenReady = true
        mainContainer.setOnTouchListener(mainTouchListener)
        toolbar.setNavigationOnClickListener { presenter.back() }
        toolbar.inflateMenu(R.menu.menu_details_player)
        toolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
        // The full-screen minimize button returns to the frame layout through the presenter.
        visible(minimize)
        minimize.setOnClickListener { presenter.toFrame() }
        isFullScreen = false
        frameShowControlsWithoutAnim()
        videoView.player = null
        frameVideoView.player = player
        setSpeedText(currentSpeed)
        frameSetSpeedText(currentSpeed)
        // Clearing FLAG_FULLSCREEN keeps the status bar visible in frame mode.
        getActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        player.playWhenReady = true
        visible(frameVideoContent)
        gone(fullVideoContent)
        initWebViewSettings(frameDescription)
    }

    /**
     * Inflates only into the frame toolbar.
     */
    private fun inflateMenu(resId: Int) {
        frameToolbar.inflateMenu(resId)
    }

    override fun getLayoutId() = R.layout.screen_material_details

    /**
     * Shared by both toolbars. Favorite also triggers haptics on root. Unknown ids fall through,
     * and true is returned for every item.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.favorite -> {
                hapticsService.trigger(root)
                presenter.onFavoriteClick()
            }
            R.id.tags -> presenter.onTagsClick()
            R.id.share -> presenter.onShareClick()
        }
        return true
    }

    /**
     * The frame icon is tinted with the active color, while the full-screen toolbar gets the
     * active drawable as is.
     */
    fun setFavoriteIconActive() {
        frameToolbar.menu?.findItem(R.id.favorite)?.icon = tint(R.drawable.ic_bookmark_active, R.color.favoriteActive)
        toolbar.menu.findItem(R.id.favorite)?.setIcon(R.drawable.ic_bookmark_active)
    }

    /**
     * The frame toolbar uses a tinted default bookmark, and the full-screen toolbar uses the light
     * variant.
     */
    fun showFavoriteIconDefault() {
        frameToolbar.menu?.findItem(R.id.favorite)?.icon = tint(R.drawable.ic_bookmark, R.color.navBarElement)
        toolbar.menu?.findItem(R.id.favorite)?.setIcon(R.drawable.ic_bookmark_light)
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar.invoke(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar.invoke(root).show()
    }

    /**
     * A null name leaves the current title in place.
     */
    fun frameSetToolbarTitle(name: String?) {
        name?.let { frameToolbar.title = it }
    }

    /**
     * Clearing the flag on hide stops the window from staying full screen after this screen is
     * hidden.
     */
    override fun hided() {
        super.hided()
        getActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Sends the fade to the center bar of whichever layout is active.
     */
    override fun fadeInProgress() {
        if (isFullScreen) {
            videoCenterControl.fadeInProgress()
        } else {
            frameVideoCenterControl.fadeInProgress()
        }
    }

    override fun fadeOutProgress() {
        if (isFullScreen) {
            videoCenterControl.fadeOutProgress()
        } else {
            frameVideoCenterControl.fadeOutProgress()
        }
    }

    /**
     * Unregisters the volume listener and releases the player, which must not be used after this.
     */
    override fun destroy() {
        super.destroy()
        frameVolumeStateChangeManager.removeListener(this)
        player.release()
    }

    /**
     * Prepares a progressive source over the default data source, using a user agent built from
     * the package name. resetPosition and resetState are false, so the current position and state
     * are kept. The source loads paused, and prepared is cleared so the next known duration
     * reports preparation again.
     */
    fun setSource(path: String) {
        val dataSourceFactory =
            DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, context.packageName)
            )
        val source =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(path))
        player.prepare(source, /* resetPosition= */false, /* resetState= */ false)
        player.playWhenReady = false
        prepared = false
    }

    fun play() {
        player.playWhenReady = true
    }

    fun pause() {
        // Saves the window index so a later applySeekTo seeks within the same item.
        resumeWindow = player.currentWindowIndex
        player.playWhenReady = false
    }

    /**
     * Negative (TIME_UNSET) until the player knows the length.
     */
    val duration
        get() = player.duration

    /**
     * The unprefixed methods below forward to the full-screen helper and the frame-prefixed ones
     * to the frame helper, with no extra logic in this class.
     */
    fun detectClickArea(x: Float): ScreenArea = fullScreenPlayerHelper.detectClickArea(x)

    fun hideControlsWithoutAnim() = fullScreenPlayerHelper.hideControlsWithoutAnim()

    fun showControlsWithoutAnim() = fullScreenPlayerHelper.showControlsWithoutAnim()

    private fun frameHideControlsWithoutAnim() = framePlayerHelper.frameHideControlsWithoutAnim()

    private fun frameShowControlsWithoutAnim() = framePlayerHelper.frameShowControlsWithoutAnim()

    /**
     * Animates from the current value rather than from 1, so reversing a show that is still
     * running does not jump. frameShowControls does the same toward 1.
     */
    fun frameHideControls() {
        with(framePlayerHelper.frameControlAnimation) {
            setFloatValues(animatedValue as Float, 0f)
            start()
        }
    }

    /**
     * Same pattern on the full-screen helper's animator; showControls runs it toward 1.
     */
    fun hideControls() {
        with(fullScreenPlayerHelper.controlAnimation) {
            setFloatValues(animatedValue as Float, 0f)
            start()
        }
    }

    fun frameShowControls() {
        with(framePlayerHelper.frameControlAnimation) {
            setFloatValues(animatedValue as Float, 1f)
            start()
        }
    }

    fun showControls() {
        with(fullScreenPlayerHelper.controlAnimation) {
            setFloatValues(animatedValue as Float, 1f)
            start()
        }
    }

    fun updateLikes(bean: DiscoverBean) = framePlayerHelper.updateLikes(bean)
    private fun updateViews(bean: DiscoverBean) = framePlayerHelper.updateViews(bean)
    private fun updateComment(bean: DiscoverBean) = framePlayerHelper.updateComment(bean)

    fun setSd() = fullScreenPlayerHelper.setSd()

    fun frameSetSd() = framePlayerHelper.frameSetSd()

    fun setHd() = fullScreenPlayerHelper.setHd()

    fun frameSetHd() = framePlayerHelper.frameSetHd()

    fun setSpeedText(speed: String) = fullScreenPlayerHelper.setSpeedText(speed)

    /**
     * Long notification anchored on root.
     */
    fun showErrorNetworkToast() = Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)

    /**
     * Seeks within the window saved by pause, which is 0 if pause was never called.
     */
    fun applySeekTo(timeMs: Long) = player.seekTo(resumeWindow, timeMs)

    /**
     * Fills the description and tags first, then the like, view and comment counts, all through
     * the frame helper.
     */
    fun setMaterialInfo(material: DiscoverBean, tags: List<ComponentData>?, isVideo: Boolean) {
        updateDescription(material, tags, isVideo)
        updateLikes(material)
        updateViews(material)
        updateComment(material)
    }

    private fun updateDescription(material: DiscoverBean, tags: List<ComponentData>?, isVideo: Boolean) {
        // Null tags leave the adapter's current chips in place.
        tags?.let { frameTagsAdapter.set(it) }
        framePlayerHelper.updateDescription(material, isVideo)
    }

    fun frameShowQualityToggle() = framePlayerHelper.frameShowQualityToggle()

    fun showQualityToggle() = fullScreenPlayerHelper.showQualityToggle()

    fun frameHideQualityToggle() = framePlayerHelper.frameHideQualityToggle()

    fun hideQualityToggle() = fullScreenPlayerHelper.hideQualityToggle()

    /**
     * Shown at most once at a time. It cannot be cancelled, so only OK closes it; OK tells the
     * presenter, dismisses the alert and clears the reference so it can be shown again.
     */
    fun frameShowUnableToPlayAlert() {
        if (frameDialogNetworkGone != null) return
        frameDialogNetworkGone = MaterialAlertDialogBuilder(context)
            .setMessage(R.string.learn_video_unble_play_err_alert_title)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                presenter.onAlertDialogNetworkGone()
                dialog.dismiss()
                frameDialogNetworkGone = null
            }.setCancelable(false)
            .show()
    }

    fun showUnableToPlayAlert() {
        if (dialogNetworkGone != null) return
        dialogNetworkGone = MaterialAlertDialogBuilder(context)
            .setMessage(com.elberex.core.R.string.learn_video_unble_play_err_alert_title)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                presenter.onAlertDialogNetworkGone()
                dialog.dismiss()
                dialogNetworkGone = null
            }.setCancelable(false)
            .show()
    }

    fun frameDetectClickArea(x: Float): ScreenArea = framePlayerHelper.frameDetectClickArea(x)

    fun frameHideBuffering() = framePlayerHelper.frameHideBuffering()

    fun frameShowBuffering() = framePlayerHelper.frameShowBuffering()

    /**
     * Builds a sheet with an HD row then an SD row and marks the current quality with
     * IsSelectedComponent. Row clicks go to the presenter, which must implement
     * OnComponentClickListener or the cast throws.
     */
    fun showChooserQualityBottomSheet(currentQuality: Quality) {
        val qualityBs = BottomSheetDialog(root.context, R.style.BottomSheetDialogRoundGray)
        val adapter = QualityPlayerAdapter(presenter as OnComponentClickListener)
        val inflater = LayoutInflater.from(root.context)
        // Inflated with root for layout params but not attached to it; setContentView attaches it
        // later.
        val sheetView = inflater.inflate(R.layout.dialog_player_chooser, root as ViewGroup, false)
        sheetView.findViewById<TextView>(R.id.title).text = context.resources.getText(R.string.common_quality_text)
        sheetView.findViewById<RecyclerView>(R.id.list).let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        adapter.setItems(
            arrayListOf<ComponentData>()
                .apply {
                    add(ComponentData().apply {
                        +TitleComponent(context.string(R.string.learn_video_hd))
                        +HdQualityComponent
                        if (currentQuality == Quality.HD) +IsSelectedComponent
                    })
                    add(ComponentData().apply {
                        +TitleComponent(context.string(R.string.learn_video_sd))
                        +SdQualityComponent
                        if (currentQuality == Quality.SD) +IsSelectedComponent
                    })
                }
        )
        qualityBs.setContentView(sheetView)
        // The behavior belongs to the sheet's container, the parent of sheetView after
        // setContentView, which is why it is looked up after that call.
        val behavior = BottomSheetBehavior.from(sheetView.parent as View)
        // Setting the peek height to the measured content height on show opens the sheet with all
        // rows visible.
        qualityBs.setOnShowListener { behavior.peekHeight = sheetView.height }
        qualityBs.show()
        // Stored so a quality or speed choice can dismiss the sheet through hideBottomSheet.
        bottomSheetDialog = qualityBs
    }

    /**
     * Maps the chosen row's title to a speed factor and updates currentSpeed. For example, "1,25×"
     * gives 1.25f. A missing or unknown title gives 1f and leaves currentSpeed as it was, but the
     * raw title is still written to the frame label. Only the frame label changes here; the other
     * label picks up currentSpeed on the next mode switch.
     */
    fun frameChangeSpeed(item: ComponentData) {
        val param = when ((item.data[TitleComponent::class.java] as? TitleComponent)?.title) {
            "0,5×" -> {
                currentSpeed = "0,5×"
                0.5f
            }
            "0,75×" -> {
                currentSpeed = "0,75×"
                0.75f
            }
            "1×" -> {
                currentSpeed = "1×"
                1f
            }
            "1,25×" -> {
                currentSpeed = "1,25×"
                1.25f
            }
            "1,5×" -> {
                currentSpeed = "1,5×"
                1.5f
            }
            "1,75×" -> {
                currentSpeed = "1,75×"
                1.75f
            }
            "2×" -> {
                currentSpeed = "2×"
                2f
            }
            else -> 1f
        }
        val playbackParameters = PlaybackParameters(param)
        (item.data[TitleComponent::class.java] as? TitleComponent)?.title?.let {
            frameSetSpeedText(it)
        }
        player.playbackParameters = playbackParameters
        hideBottomSheet()
    }

    /**
     * The presenter decides what the quality choice does; this only passes it on and closes the
     * sheet.
     */
    fun frameChangeQuality(item: ComponentData) {
        presenter.onQualityChanged(item)
        hideBottomSheet()
    }

    fun frameSetSpeedText(speed: String) = framePlayerHelper.frameSetSpeedText(speed)

    fun frameShowShadowForward() = framePlayerHelper.frameShowShadowForward()

    fun frameHideShadowForward() = framePlayerHelper.frameHideShadowForward()

    fun frameShowShadowPrev() = framePlayerHelper.frameShowShadowPrev()

    fun frameHideShadowPrev() = framePlayerHelper.frameHideShadowPrev()

    fun frameShowButtonPrev() = framePlayerHelper.frameShowButtonPrev()

    fun frameShowButtonForward() = framePlayerHelper.frameShowButtonForward()

    fun frameHideButtonPrev() = framePlayerHelper.frameHideButtonPrev()

    fun frameHideButtonForward() = framePlayerHelper.frameHideButtonForward()

    fun showShadowForward() = fullScreenPlayerHelper.showShadowForward()

    fun hideShadowForward() = fullScreenPlayerHelper.hideShadowForward()

    fun showShadowPrev() = fullScreenPlayerHelper.showShadowPrev()

    fun hideShadowPrev() = fullScreenPlayerHelper.hideShadowPrev()

    fun showButtonPrev() = fullScreenPlayerHelper.showButtonPrev()

    fun showButtonForward() = fullScreenPlayerHelper.showButtonForward()

    fun hideButtonPrev() = fullScreenPlayerHelper.hideButtonPrev()

    fun hideButtonForward() = fullScreenPlayerHelper.hideButtonForward()

    fun visibleControls() = fullScreenPlayerHelper.visibleControls()

    fun frameVisibleControls() = framePlayerHelper.frameVisibleControls()

    /**
     * Moves the player to videoView, detaching it from the frame view first, syncs both speed
     * labels, sets FLAG_FULLSCREEN and starts the helper's appearance animation. The frame layout
     * moves down by half the height difference (integer division). For example, content 600 and
     * view 200 give 300 − 100 = 200 px over 350 ms.
     */
    fun toFullScreen() {
        isFullScreen = true
        showControlsWithoutAnim()
        frameVideoView.player = null
        videoView.player = player
        setSpeedText(currentSpeed)
        frameSetSpeedText(currentSpeed)
        getActivity().window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        fullScreenPlayerHelper.animationAppearance.start()
        frameVideoLayout.animate()
            .translationY((frameVideoContent.height / 2 - frameVideoView.height / 2).toFloat())
            .setDuration(ANIM_DURATION_TO_FROM_FRAME)
            .setListener(null)
            .start()
    }

    /**
     * Reverses toFullScreen: the player goes back to frameVideoView, the window flag is cleared
     * and the frame slides back to 0. shadowTransition is visible from the animation's start until
     * its end. The frame content is shown and the full-screen content is gone.
     */
    fun toFrame() {
        isFullScreen = false
        frameShowControlsWithoutAnim()
        videoView.player = null
        frameVideoView.player = player
        setSpeedText(currentSpeed)
        frameSetSpeedText(currentSpeed)
        getActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        frameVideoLayout.animate()
            .translationY(0f)
            .setDuration(ANIM_DURATION_TO_FROM_FRAME)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) = Unit

                override fun onAnimationEnd(animation: Animator) {
                    gone(shadowTransition)
                }

                override fun onAnimationCancel(animation: Animator) = Unit

                override fun onAnimationStart(animation: Animator) {
                    visible(shadowTransition)
                }
            })
            .start()
        visible(frameVideoContent)
        gone(fullVideoContent)
    }

    /**
     * Buffering is shown on the full-screen bottom bar.
     */
    fun showBuffering() = videoBottomControl.showBuffering(true)

    fun hideBuffering() = videoBottomControl.showBuffering(false)

    /**
     * A null title is ignored; otherwise the helper gets the title in white.
     */
    fun fullScreenSetToolbarTitle(title: String?) {
        title?.let {
            fullScreenPlayerHelper.titleColor = Color.WHITE
            fullScreenPlayerHelper.title = it
        }
    }

    /**
     * Same sheet setup as the quality chooser, using core resources, with seven speed rows from
     * "0,5×" to "2×". The row equal to currentSpeed is marked selected.
     */
    fun fullScreenShowChooserSpeedBottomSheet() {
        val speedBs = BottomSheetDialog(root.context, com.elberex.core.R.style.BottomSheetDialogRoundGray)
        val adapter = SpeedPlayerAdapter(presenter as OnComponentClickListener)
        val inflater = LayoutInflater.from(root.context)
        val sheetView = inflater.inflate(com.elberex.core.R.layout.dialog_player_chooser, root as ViewGroup, false)
        sheetView.findViewById<TextView>(com.elberex.core.R.id.title).text =
            context.resources.getText(com.elberex.core.R.string.common_speed_text)
        sheetView.findViewById<RecyclerView>(com.elberex.core.R.id.list).let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        adapter.setItems(
            arrayListOf<ComponentData>()
                .apply {
                    add(ComponentData().apply {
                        +TitleComponent("0,5×")
                        if (currentSpeed == "0,5×") +IsSelectedComponent
                    })
                    add(ComponentData().apply {
                        +TitleComponent("0,75×")
                        if (currentSpeed == "0,75×") +IsSelectedComponent
                    })
                    add(ComponentData().apply {
                        +TitleComponent("1×")
                        if (currentSpeed == "1×") +IsSelectedComponent
                    })
                    add(ComponentData().apply {
                        +TitleComponent("1,25×")
                        if (currentSpeed == "1,25×") +IsSelectedComponent
                    })
                    add(ComponentData().apply {
                        +TitleComponent("1,5×")
                        if (currentSpeed == "1,5×") +IsSelectedComponent
                    })
                    add(ComponentData().apply {
                        +TitleComponent("1,75×")
                        if (currentSpeed == "1,75×") +IsSelectedComponent
                    })
                    add(ComponentData().apply {
                        +TitleComponent("2×")
                        if (currentSpeed == "2×") +IsSelectedComponent
                    })
                }
        )
        speedBs.setContentView(sheetView)
        val behavior = BottomSheetBehavior.from(sheetView.parent as View)
        speedBs.setOnShowListener { behavior.peekHeight = sheetView.height }
        speedBs.show()
        bottomSheetDialog = speedBs
    }

    /**
     * Safe to call when no sheet is open. Clearing the reference makes repeated calls do nothing.
     */
    fun hideBottomSheet() {
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
    }

    /**
     * Same mapping as frameChangeSpeed, but the raw title goes to the full-screen speed label.
     */
    fun fullScreenChangeSpeed(item: ComponentData) {
        val param = when ((item.data[TitleComponent::class.java] as? TitleComponent)?.title) {
            "0,5×" -> {
                currentSpeed = "0,5×"
                0.5f
            }
            "0,75×" -> {
                currentSpeed = "0,75×"
                0.75f
            }
            "1×" -> {
                currentSpeed = "1×"
                1f
            }
            "1,25×" -> {
                currentSpeed = "1,25×"
                1.25f
            }
            "1,5×" -> {
                currentSpeed = "1,5×"
                1.5f
            }
            "1,75×" -> {
                currentSpeed = "1,75×"
                1.75f
            }
            "2×" -> {
                currentSpeed = "2×"
                2f
            }
            else -> 1f
        }
        val playbackParameters = PlaybackParameters(param)
        (item.data[TitleComponent::class.java] as? TitleComponent)?.title?.let {
            setSpeedText(it)
        }
        player.playbackParameters = playbackParameters
        hideBottomSheet()
    }

    fun changeQuality(item: ComponentData) {
        presenter.onQualityChanged(item)
        hideBottomSheet()
    }

    /**
     * Offers switching to the other quality. For example, with HD current, nowVideo is the HD
     * label, newVideo the SD label and newQuality SD. The positive button accepts newQuality and
     * the negative button keeps the current one. The dialog cannot be cancelled.
     */
    fun showQualityDialog(currentQuality: Quality) {
        val sdString = context.getString(com.elberex.core.R.string.learn_video_sd)
        val hdString = context.getString(com.elberex.core.R.string.learn_video_hd)
        val nowVideo = if (currentQuality == Quality.HD) hdString else sdString
        val newVideo = if (currentQuality == Quality.HD) sdString else hdString
        val newQuality = if (currentQuality == Quality.HD) Quality.SD else Quality.HD
        val message = context.getString(com.elberex.core.R.string.common_videoplay_dif_quality_alert_text)
        // format takes the current label first and the offered label second.
        val text = message.format(nowVideo, newVideo)
        qualityDialog = MaterialAlertDialogBuilder(context)
            .setCancelable(false)
            .setMessage(text)
            .setPositiveButton(context.string(com.elberex.core.R.string.learn_player_quality_watch_button, newVideo)) { _, _ ->
                presenter.onQualityDialogAcceptClick(newQuality)
                qualityDialog = null
            }.setNegativeButton(context.string(com.elberex.core.R.string.learn_player_quality_watch_button, nowVideo)) { _, _ ->
                presenter.onQualityDialogCancelClick(currentQuality)
                qualityDialog = null
            }.show()
    }

    /**
     * qualityDialog is cleared by its buttons; frameDialogNetworkGone guards the frame alert the
     * same way dialogNetworkGone guards the full-screen one.
     */
    private var qualityDialog: AlertDialog? = null
    private var frameDialogNetworkGone: AlertDialog? = null

    /**
     * Restores a saved label: a known label sets currentSpeed and its factor, while null or
     * unknown gives 1f and leaves currentSpeed unchanged. Both labels are rewritten only for a
     * non-null value, even an unknown one.
     */
    fun setSpeed(savedSpeed: String?) {
        val param = when (savedSpeed) {
            "0,5×" -> {
                currentSpeed = "0,5×"
                0.5f
            }
            "0,75×" -> {
                currentSpeed = "0,75×"
                0.75f
            }
            "1×" -> {
                currentSpeed = "1×"
                1f
            }
            "1,25×" -> {
                currentSpeed = "1,25×"
                1.25f
            }
            "1,5×" -> {
                currentSpeed = "1,5×"
                1.5f
            }
            "1,75×" -> {
                currentSpeed = "1,75×"
                1.75f
            }
            "2×" -> {
                currentSpeed = "2×"
                2f
            }
            else -> 1f
        }
        val playbackParameters = PlaybackParameters(param)
        player.playbackParameters = playbackParameters
        if (savedSpeed != null) {
            setSpeedText(savedSpeed)
            frameSetSpeedText(savedSpeed)
        }
    }

    /**
     * Reports the requested play state, which can be true while the player is still buffering.
     */
    fun isPlayReady() = player.playWhenReady

    /**
     * The lint check for enabling JavaScript is suppressed. JavaScript and DOM storage are on,
     * text zoom is fixed at 100 % so the system font scale does not resize the description, and
     * all zoom is off. FullScreenChromeClient gets root as its container.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebViewSettings(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            textZoom = 100
            builtInZoomControls = false
            displayZoomControls = false
            setSupportZoom(false)
        }
        webView.webChromeClient = FullScreenChromeClient(root as ViewGroup, webView)
    }

    /**
     * Hides the tags action in both toolbars; the safe calls skip a menu or item that is not
     * there.
     */
    fun hideTagsButton() {
        frameToolbar.menu?.findItem(R.id.tags)?.isVisible = false
        toolbar.menu?.findItem(R.id.tags)?.isVisible = false
    }

    fun showTagsButton() {
        frameToolbar.menu?.findItem(R.id.tags)?.isVisible = true
        toolbar.menu?.findItem(R.id.tags)?.isVisible = true
    }

    /**
     * No menu preparation is needed.
     */
    override fun prepareMenu(menu: Menu) = Unit

    /**
     * 350 ms is used for the frame translation in both toFullScreen and toFrame.
     */
    companion object {
        const val ANIM_DURATION_TO_FROM_FRAME = 350L
    }
}
