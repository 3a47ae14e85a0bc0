package com.elberex.core.screens.videoplayer.exoPlayer

import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * The logic of a video screen ([ExoPlayerVideoView]): told where the playing video is
 * ([onProgressChanged], twice a second) and when it ends ([onVideoEnded]); [scope] lives as long
 * as the screen.
 */
abstract class ExoPlayerVideoPresenter<ROUTER : RouterWrapper, VIEW : ExoPlayerVideoView<VIEW, *>, INTERACTOR : Interactor, ARGUMENTS> :
    Presenter<ROUTER, VIEW, INTERACTOR, ARGUMENTS>() {

    protected val scope: CoroutineScope = MainScope()

    /** The video is at [positionMs] (from its start) while it plays. */
    open fun onProgressChanged(positionMs: Long) {}

    /** The video played to its end ([durationMs] long). */
    open fun onVideoEnded(durationMs: Long) {}

    override fun destroy() {
        scope.cancel()
        super.destroy()
    }
}
