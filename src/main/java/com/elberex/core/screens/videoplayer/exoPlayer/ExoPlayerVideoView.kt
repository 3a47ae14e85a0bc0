package com.elberex.core.screens.videoplayer.exoPlayer

import android.view.MenuItem
import android.view.View
import com.elberex.core.R
import com.elberex.core.screens.videoplayer.OnVideoProgressChange
import com.elberex.core.screens.videoplayer.PlayerControlBottomBarView
import com.elberex.core.view.ElberexToolbar
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView

/**
 * The view of a video screen (layout screen_exo_player_video): the toolbar with the video's
 * [title] and the view's menu, the video (a texture in the player's content frame) and the app's
 * bottom bar (position, seek bar). The player is made with the view and released with it; it
 * pauses while the screen is hidden. Where it plays and its end go to the presenter.
 */
abstract class ExoPlayerVideoView<V : ExoPlayerVideoView<V, P>, P : ExoPlayerVideoPresenter<*, V, *, *>> : AndroidView<P>() {

    protected lateinit var toolbar: ElberexToolbar
    private lateinit var bottomBar: PlayerControlBottomBarView
    private var player: ExoPlayer? = null
    private var videoTitle: String? = null

    override fun getLayoutId(): Int = R.layout.screen_exo_player_video

    override fun getTitle(): String? = videoTitle

    override fun bindView(view: View) {
        super.bindView(view)
        toolbar = view.findViewById(R.id.toolbar)
        bottomBar = view.findViewById(R.id.video_bottom_control)
        toolbar.setNavigationOnClickListener { presenter.back() }
        if (menuResourceId != 0) {
            toolbar.inflateMenu(menuResourceId)
            prepareMenu(toolbar.menu)
            toolbar.setOnMenuItemClickListener { item: MenuItem -> onMenuItemSelected(item) }
        }
        val player = ExoPlayer.Builder(view.context).build()
        this.player = player
        view.findViewById<PlayerView>(R.id.video_view).player = player
        bottomBar.setPlayer(player)
        bottomBar.setOnProgressChangeListener(object : OnVideoProgressChange {
            override fun seekTo(timeMs: Long) = player.seekTo(timeMs)
            override fun onProgressChanged(value: Long) {
                if (player.isPlaying) presenter.onProgressChanged(value)
            }
            override fun onSeekInProcess() = Unit
            override fun onSeekFinish() = Unit
        })
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                bottomBar.showBuffering(playbackState == Player.STATE_BUFFERING)
                if (playbackState == Player.STATE_ENDED) presenter.onVideoEnded(player.duration.coerceAtLeast(0))
            }

            override fun onPlayerError(error: PlaybackException) {
                showPlaybackError()
            }
        })
    }

    /** The video's title in the toolbar. */
    open fun setTitle(title: String?) {
        videoTitle = title
        toolbar.title = title
    }

    /** Plays the video at [url] from [positionMs]. */
    fun play(url: String, positionMs: Long) {
        val player = player ?: return
        player.setMediaItem(MediaItem.fromUri(url), positionMs)
        player.prepare()
        player.playWhenReady = true
    }

    fun pause() {
        player?.playWhenReady = false
    }

    fun resume() {
        player?.playWhenReady = true
    }

    /** Where the video is now, in ms (0 before it plays). */
    val positionMs: Long
        get() = player?.currentPosition ?: 0

    /** The video's length in ms (0 while it is not known). */
    val durationMs: Long
        get() = player?.duration?.takeIf { it > 0 } ?: 0

    /** The video can't be played: a line over it says so. */
    open fun showPlaybackError() {
        root.findViewById<View>(R.id.video_error).visibility = View.VISIBLE
    }

    override fun hided() {
        pause()
        super.hided()
    }

    override fun destroy() {
        player?.release()
        player = null
        super.destroy()
    }
}
