/*
 * Drives the discover material screen, which has two layouts: a framed player and a full-screen
 * one. The view calls without a prefix go to full screen and the frame* calls go to the framed
 * layout, and isFullScreen picks between them. receiveData loads the material into bean, and
 * onDataLoaded then fills the view and sets the video source. The player's callbacks come back as
 * onVideoPrepared, onLoadingChanged, onSeekTo and onVideoEnd. quality, isFullScreen and
 * controlsShown are the state that these handlers share.
 */
package com.elberex.discover.screens.details

import com.elberex.core.data.ComponentData
import com.elberex.core.data.HdQualityComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea
import com.elberex.core.screens.videoplayer.exoPlayer.adapter.QualityPlayerAdapter
import com.elberex.core.screens.videoplayer.exoPlayer.adapter.SpeedPlayerAdapter
import com.elberex.core.screens.videoplayer.video_quality.Quality
import com.elberex.core.services.repository.runCoroutine
import com.elberex.discover.DiscoverRouter
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.services.DiscoverAnalyticService
import com.google.android.exoplayer2.PlaybackException
import javax.inject.Inject

/**
 * Loads the material and plays its video in the quality chosen (SD first); likes, favorite mark,
 * share, the quality and speed sheets and the controls shown or hidden by a tap on the video.
 */
class DiscoverMaterialDetailsPresenter @Inject constructor(
    private val analyticService: DiscoverAnalyticService
) : BaseDetailsPresenter<DiscoverRouter, DiscoverMaterialDetailsView, DiscoverMaterialDetailsInteractor, DiscoverMaterialDetailsArguments>(),
    OnComponentClickListener {

    /**
     * Null until loaded, and also after a load that found no material. Handlers return early or
     * pass null on while it is null.
     */
    internal var bean: DiscoverBean? = null
    /**
     * Starts at SD. Only setQuality changes it, and videoUrl reads it to choose the source.
     */
    private var quality = Quality.SD
    /**
     * Set by toFullScreen and toFrame, and read by every handler that must reach the layout in
     * front.
     */
    private var isFullScreen = false
    /**
     * Lets a tap toggle the controls. Entering either layout resets it to true.
     */
    private var controlsShown = true

    /**
     * True once a material has been received.
     */
    override fun loadData(): Boolean = bean != null

    override fun receiveData() {
        runCoroutine<DiscoverBean?> {
            execute { interactor.getDiscover(arguments.id) }
            onSuccess {
                // bean is set even to null, so a failed lookup clears an earlier material.
                bean = it
                // A null material is treated like a failure: the same toast is shown and
                // onReceiveSuccess is not called.
                if (it != null) onReceiveSuccess() else view.showErrorNetworkToast()
            }
            onError { view.showErrorNetworkToast() }
        }
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        val material = bean ?: return
        analyticService.sendDiscoverOpenEvent()
        // Runs in its own coroutine, and its result or error is not shown.
        runCoroutine<Unit> { execute { interactor.reportView(material.id) } }
        view.frameSetToolbarTitle(material.name)
        view.fullScreenSetToolbarTitle(material.name)
        // Each tag becomes a component holding one title, for the tags list. With no tags the tags
        // button is hidden.
        val tags = material.tags.map { ComponentData().apply { +TitleComponent(it) } }
        if (tags.isEmpty()) view.hideTagsButton() else view.showTagsButton()
        // Resolved before setMaterialInfo, because whether any url exists decides between the
        // video area and the cover image.
        val url = videoUrl(material)
        view.setMaterialInfo(material, tags, url != null)
        if (material.isFavorite) view.setFavoriteIconActive() else view.showFavoriteIconDefault()
        // The quality toggle appears only when there is an HD url that is not empty.
        if (material.videoHd.isNullOrEmpty()) {
            view.frameHideQualityToggle()
            view.hideQualityToggle()
        } else {
            view.frameShowQualityToggle()
            view.showQualityToggle()
        }
        // Both layouts' labels start at SD, the default value of quality.
        view.frameSetSd()
        view.setSd()
        // No url means no source is set, so the player never reports prepared.
        url?.let { view.setSource(it) }
    }

    private fun videoUrl(material: DiscoverBean): String? =
        (if (quality == Quality.HD) material.videoHd else null).takeUnless { it.isNullOrEmpty() } ?: material.video.takeUnless { it.isNullOrEmpty() }

    fun onVideoPrepared() {
        // Playback starts only after the player reports the source ready, and the start event
        // carries the material's id and name.
        bean?.let { analyticService.startVideo(it.id, it.name) }
        view.play()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onPlayError(error: PlaybackException) {
        // The alert goes to whichever layout is in front.
        if (isFullScreen) view.showUnableToPlayAlert() else view.frameShowUnableToPlayAlert()
    }

    fun onAlertDialogNetworkGone() = Unit

    @Suppress("UNUSED_PARAMETER")
    fun onPlayStateChanged(isPlaying: Boolean) = Unit

    @Suppress("UNUSED_PARAMETER")
    fun onProgressChanged(positionMs: Long) = Unit

    /**
     * The buffering indicator changes in both layouts at once, so they agree after a switch.
     */
    fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            view.frameShowBuffering()
            view.showBuffering()
        } else {
            view.frameHideBuffering()
            view.hideBuffering()
        }
    }

    fun onVideoEnd() {
        // Brings the controls back when the video ends, whatever their state was.
        showControls()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onSeekTo(timeMs: Long, playWhenReady: Boolean) {
        // Only the position is applied. playWhenReady is not used.
        view.applySeekTo(timeMs)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onSeekTo(timeMs: Long, direction: ScreenArea, isSeekByOneTap: Boolean, playWhenReady: Boolean) {
        view.applySeekTo(timeMs)
        // A seek from a side tap also shows that side's prev or forward button in the current
        // layout. A centre tap only seeks.
        when (direction) {
            ScreenArea.LEFT -> if (isFullScreen) view.showButtonPrev() else view.frameShowButtonPrev()
            ScreenArea.RIGHT -> if (isFullScreen) view.showButtonForward() else view.frameShowButtonForward()
            ScreenArea.CENTER -> Unit
        }
    }

    /** The controls stay until the next tap on the video: nothing hides them on a timer. */
    fun resetHideBarsTime() = Unit

    fun onVideoClick() {
        // Relies on controlsShown, which showControls and hideControls keep in step with the view.
        if (controlsShown) hideControls() else showControls()
    }

    private fun showControls() {
        controlsShown = true
        if (isFullScreen) view.showControls() else view.frameShowControls()
    }

    private fun hideControls() {
        controlsShown = false
        if (isFullScreen) view.hideControls() else view.frameHideControls()
    }

    fun toFullScreen() {
        // controlsShown is reset so that the first tap in the new layout hides the controls.
        isFullScreen = true
        controlsShown = true
        view.toFullScreen()
    }

    fun toFrame() {
        isFullScreen = false
        controlsShown = true
        view.toFrame()
    }

    /** Likes the material, or takes the like back. */
    fun onLikeClick() {
        // Does nothing until a material is loaded.
        val material = bean ?: return
        analyticService.sendVideolLikeEvent()
        runCoroutine<Unit> {
            // Sends the opposite of the bean's current isLiked. On success the view reads likes
            // and isLiked back from this same bean object.
            execute { interactor.setLike(material, !material.isLiked) }
            onSuccess { view.updateLikes(material) }
            onError { view.showErrorNetworkToast() }
        }
    }

    fun onCommentsClick() {
        analyticService.sendSeeCommentsEvent()
    }

    fun onMaterialImageClick() {
        analyticService.sendImageOpenEvent()
        // Passes image on as it is, which is null when no material is loaded.
        router.startFullImageScreen(bean?.image)
    }

    fun onFavoriteClick() {
        val material = bean ?: return
        analyticService.sendAddToFavoriteEvent()
        // The new state is the opposite of the bean's flag. The icon and message change at once,
        // before the request runs, and the request's result is not reported to the view.
        val favorite = !material.isFavorite
        if (favorite) {
            view.setFavoriteIconActive()
            view.showFavoriteAddedMessage()
        } else {
            view.showFavoriteIconDefault()
            view.showFavoriteRemovedMessage()
        }
        runCoroutine<Unit> { execute { interactor.setFavorite(material, favorite) } }
    }

    fun onTagsClick() {
        analyticService.sendSeeMoreTagsClickEvent()
    }

    fun onShareClick() {
        // Shares the SD video url. With no material or no url, nothing is sent and no event is
        // recorded.
        val url = bean?.video ?: return
        analyticService.sendShareClick()
        router.navigate(BaseRouter.toShareLink(url))
    }

    fun onQualityClick() {
        // The sheet is given the current quality.
        view.showChooserQualityBottomSheet(quality)
    }

    fun onSpeedClick() {
        view.fullScreenShowChooserSpeedBottomSheet()
    }

    override fun onComponentClick(componentData: ComponentData, action: String?) {
        when (action) {
            // Quality and speed choices from the sheets go to the layout in front, and any other
            // action is ignored.
            QualityPlayerAdapter.ACTION -> if (isFullScreen) view.changeQuality(componentData) else view.frameChangeQuality(componentData)
            SpeedPlayerAdapter.ACTION -> if (isFullScreen) view.fullScreenChangeSpeed(componentData) else view.frameChangeSpeed(componentData)
        }
    }

    /** Plays the video in the quality of [item] (HD when it has [HdQualityComponent]) from where it is. */
    fun onQualityChanged(item: ComponentData) {
        setQuality(if (item.contains(HdQualityComponent)) Quality.HD else Quality.SD)
    }

    fun onQualityDialogAcceptClick(newQuality: Quality) = setQuality(newQuality)

    @Suppress("UNUSED_PARAMETER")
    fun onQualityDialogCancelClick(currentQuality: Quality) = Unit

    private fun setQuality(newQuality: Quality) {
        // Choosing the current quality again does nothing, so the video is not reloaded.
        if (newQuality == quality) return
        quality = newQuality
        if (quality == Quality.HD) {
            view.frameSetHd()
            view.setHd()
        } else {
            view.frameSetSd()
            view.setSd()
        }
        // The labels change even with no material. The source is swapped and played only when a
        // material and a url exist. For example, going from SD to HD with videoHd "hd.mp4" sets
        // the source "hd.mp4" and plays it.
        val material = bean ?: return
        videoUrl(material)?.let {
            view.setSource(it)
            view.play()
        }
    }
}
