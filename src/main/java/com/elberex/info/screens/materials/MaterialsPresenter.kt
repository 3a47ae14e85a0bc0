/*
 * Drives the catalogue list: load asks the interactor for a category's groups through an
 * EmitBuilder, search runs the interactor's search in a coroutine, and both end in showGroups.
 * showGroups stores the groups shown and has the interactor update each row's download state
 * before the view gets them. The stored groups are shared state: the progress listener, the
 * download-all menu and the download sheet all read them, so nothing is redrawn or downloaded
 * until a load or search has succeeded. viewCreated registers the listener that destroy
 * unregisters, and the trimmed query decides whether a load or a search answers a refresh.
 */
package com.elberex.info.screens.materials

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsDialogComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.ExpandableComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.moduleConfiguration
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.core.services.repository.runCoroutine
import com.elberex.downloadable.Downloadable
import com.elberex.info.InfoAndroidRouter
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.services.DownloadProgressListener
import com.elberex.info.services.RedirectToHtmlException
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import javax.inject.Inject

/**
 * Lists the arguments' category (the catalogue's categories at its root); a category row opens
 * that category, a material row the material. A search query lists what matches instead. A file's
 * row downloads it for offline reading, or opens the sheet of its download (pause, resume,
 * download first, delete); the menu downloads all the files listed.
 */
class MaterialsPresenter @Inject constructor() :
    ListPresenter<InfoAndroidRouter, MaterialsView, MaterialsInteractor, MaterialsArguments>(),
    OnComponentClickListener {

    /**
     * The trimmed search text; while it is not empty the list holds search results, and a finished
     * load's groups are dropped.
     */
    private var query = ""
    /**
     * The groups last shown, keyed by group row with that group's rows; empty until the first
     * success.
     */
    private var groups: Map<ComponentData, List<ComponentData>> = emptyMap()

    /** The running search, ended by the next; one at a time fills the interactor's result lists. */
    private var searching: Job? = null
    /**
     * withLock waits, so a new search enters the interactor only after the one before it has left.
     */
    private val searchLock = Mutex()

    /** The file whose download sheet is open. */
    private var selected: Downloadable? = null

    /**
     * Every download event redraws the stored groups, so each file row's state and percent follow
     * the download; on completion the stored status is set to "download" before the redraw, so the
     * row shows the file as downloaded.
     */
    private val progressListener = object : DownloadProgressListener {
        override fun onQueued(downloadable: Downloadable) = refresh()
        override fun onStart(downloadable: Downloadable) = refresh()
        override fun onProgress(downloadable: Downloadable, progress: Int) = refresh()
        override fun onStop(downloadable: Downloadable) = refresh()
        override fun onRemove(downloadable: Downloadable) = refresh()
        override fun onError(downloadable: Downloadable, throwable: Throwable?) = refresh()
        override fun onComplete(downloadable: Downloadable) {
            interactor.updateStatus(downloadable.id, downloadable.type, "download")
            refresh()
        }
    }

    /**
     * Does nothing before a list has been shown, so events that arrive while loading or after an
     * empty result draw nothing.
     */
    private fun refresh() {
        if (groups.isNotEmpty()) showGroups(groups)
    }

    override fun viewCreated() {
        super.viewCreated()
        // Registered before the first load; destroy unregisters it.
        interactor.registerProgressListener(progressListener)
        load()
    }

    /** Shows [groups] with each file's download state as it is now. */
    private fun showGroups(groups: Map<ComponentData, List<ComponentData>>) {
        this.groups = groups
        // Runs over every row of every group, and the interactor is handed each one before the
        // view draws them.
        groups.values.flatten().forEach {
            interactor.updateDownloadableState(it)
            interactor.updateDownloadProgress(it)
        }
        view.showGroups(groups, query.isNotEmpty())
        // The size is passed only while some listed file is still "not_downloaded"; null hides the
        // menu's download item.
        view.showDownloadAllSize(interactor.getNotDownloadedSizeMB(groups).takeIf { notDownloaded().isNotEmpty() })
    }

    /**
     * Swipe-to-refresh repeats whichever request produced the current list: the category's groups,
     * or the search for the current query.
     */
    override fun onRefresh() = if (query.isEmpty()) load() else search(query)

    private fun load() {
        // The configured minimal section count goes to the interactor with the category and the
        // view mode.
        val minimal = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java).configuration.minSectionCount
        interactor.getSubCategories(
            arguments?.categoryId, minimal, MaterialsInteractor.CATEGORY_VIEW,
            EmitBuilder<Pair<InfoCategory?, Map<ComponentData, List<ComponentData>>>>()
                .onStart { view.fadeInProgress() }
                .onSuccess { (category, groups), _ ->
                    view.setTitle(category?.name ?: moduleConfiguration.title.orEmpty())
                    // The title is still set, but a load that ends after the user began typing
                    // does not replace the search results.
                    if (query.isEmpty()) showGroups(groups)
                }
                .onError { view.showError(it is RedirectToHtmlException) }
                .onCompleted { view.fadeOutProgress() }
                .build()
        )
    }

    fun onSearchQueryChanged(text: String) {
        // Compared after trimming, so typing spaces starts no new request; clearing the text goes
        // back to the category's groups.
        if (text.trim() == query) return
        query = text.trim()
        if (query.isEmpty()) load() else search(query)
    }

    private fun search(text: String) {
        // Cancelling the previous job keeps only the latest query's request; the text check on
        // success also drops a result for an older query that finished anyway.
        searching?.cancel()
        searching = runCoroutine<MaterialsInteractor.SearchResult> {
            // Page 1 is always the page asked for.
            execute { searchLock.withLock { interactor.getMaterialsBySearch(text, 1) } }
            onSuccess { if (text == query) showGroups(it.items) }
            onError { view.showError(false) }
        }
    }

    /**
     * Each file goes through startDownload, so each is checked for network and free space on its
     * own; without network each one shows the no-network notice.
     */
    fun onDownloadAllClick() = notDownloaded().forEach(::startDownload)

    /**
     * Only files whose status is exactly "not_downloaded" count; downloading, queued, paused or
     * failed files are left out of both the menu size and the download-all.
     */
    private fun notDownloaded(): List<Downloadable> = groups.values.flatten()
        .mapNotNull { it.get<DownloadableComponent>()?.downloadable }
        .filter { interactor.getStatus(it) == "not_downloaded" }

    /** Queues [downloadable] when the device is online and has room for it. */
    private fun startDownload(downloadable: Downloadable) {
        // No network is checked before free space, and the file is queued only when both pass.
        when {
            !interactor.isOnline() -> view.showNoNetwork()
            !interactor.hasFreeSpace(downloadable.size) -> view.showNotEnoughSpace()
            else -> {
                // Read before the download is added, so it tells whether something was already
                // waiting: with an empty queue the notice says the file is downloading now.
                val queued = !interactor.isEmptyQueue()
                MainScope().launch {
                    interactor.download(downloadable)
                    view.showAddedToDownloads(queued)
                }
            }
        }
    }

    /** A file's download control: a file not downloaded is downloaded, else its download's sheet opens. */
    private fun onDownloadClick(row: ComponentData) {
        val downloadable = row.get<DownloadableComponent>()?.downloadable ?: return
        val status = interactor.getStatus(downloadable)
        // A file not downloaded starts at once with no sheet; any other status opens the sheet for
        // that status.
        if (status == "not_downloaded") return startDownload(downloadable)
        // Kept so the sheet's buttons, which come back as component clicks, know which file they
        // act on.
        selected = downloadable
        view.showDownloadSheet(status, row.get<TitleComponent>()?.title.orEmpty(), downloadable)
    }

    private fun onDownloadSheetClick(action: String?) {
        // A sheet button with no file selected does nothing.
        val downloadable = selected ?: return
        // "continue" and "try_again" pass through startDownload and so check network and space
        // again; the other actions go straight to the interactor, and an unknown action is
        // ignored.
        when (action) {
            "continue", "try_again" -> startDownload(downloadable)
            "download_first" -> interactor.downloadImmediately(downloadable)
            "pause" -> interactor.pauseDownloading(downloadable.id, downloadable.type)
            "delete" -> interactor.removeDownloading(downloadable.id, downloadable.type, downloadable)
        }
    }

    override fun onComponentClick(componentData: ComponentData, action: String?) {
        // Order matters: the row's download control first, then a sheet button (a row marked
        // IsDialogComponent, its action in its type string), and only then navigation by id; a row
        // with no id is ignored.
        if (action == ExpandableComponentAdapter.ACTION_DOWNLOAD) return onDownloadClick(componentData)
        if (componentData.contains(IsDialogComponent)) return onDownloadSheetClick(componentData.get<TypeStringComponent>()?.type)
        val id = componentData.get<IdComponent>()?.id ?: return
        // Category rows of the root group carry IsGroupComponent and open a nested category
        // screen; any other row opens the material.
        if (componentData.contains(IsGroupComponent)) router.startCategoryScreen(id) else router.startMaterialScreen(id)
    }

    override fun destroy() {
        // The listener is unregistered and the interactor's work cancelled before the base class
        // tears down.
        interactor.unregisterProgressListener(progressListener)
        interactor.cancel()
        super.destroy()
    }
}
