/*
 * Keeps the list in step with the stored data. show() builds rows off the main thread and pushes
 * them into the view. It runs on creation, on every return to the screen, and on each SyncDone
 * from the app event bus. A sync starts on creation and on each pull, and its own callbacks do
 * nothing, because the SyncDone event brings the redraw. The bus listener is added in viewCreated
 * and removed in destroy, so those two calls must stay paired.
 */
package com.elberex.attestation.screens.list

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.screens.android.screen.list.ListPresenter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The root list of the evaluations or competencies module: shown from the device's data, then
 * again after each sync (one starts as the list opens, and on a pull). A test opens to be taken,
 * or, once taken, its best results; a competency test opens its results.
 */
class AttestationListPresenter @Inject constructor(
    private val synchronizationService: AttestationSynchronizationService,
    private val moduleDescriptionProvider: ModuleDescriptionProvider,
    private val eventBus: AppEventBus
) : ListPresenter<AttestationAndroidRouter, AttestationListView, AttestationListInteractor, AttestationListArguments>() {

    /**
     * Kept in a field so that destroy can remove this same instance from the bus.
     */
    private val syncListener = AppEventListener { event ->
        if (event is CoreEvents.SyncDone) show()
    }

    override fun viewCreated() {
        super.viewCreated()
        // An unknown module gives an empty title rather than null.
        view.setTitle(moduleDescriptionProvider.getModuleDescription(arguments.moduleId)?.title.orEmpty())
        eventBus.addListener(syncListener)
        // Stored data shows first; the sync started next redraws through syncListener when it
        // ends.
        show()
        onRefresh()
    }

    override fun showed() {
        super.showed()
        show()
    }

    override fun onRefresh() {
        synchronizationService.sync(object : UpdateListener {
            override fun onEndUpdate() = Unit

            override fun onError(ex: Exception) = Unit
        })
    }

    private fun show() {
        // The module kind is read from the arguments on each call. A loading error shows an empty
        // list, and with it the empty view, rather than an error. The disposable is tied to the
        // presenter.
        addDisposable(Single.fromCallable { if (arguments.isCompetencies) interactor.getCompetencies() else interactor.getTests() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.setItems(it) }, { view.setItems(emptyList()) }))
    }

    fun onItemClick(item: AttestationListItem) {
        // Headers and disabled rows are ignored before the module is checked. A taken test opens
        // its best results (true); any other test starts a new attempt.
        when {
            item.isHeader || !item.isEnabled -> Unit
            arguments.isCompetencies -> router.startCompetencyResults(item.id)
            item.isTaken -> router.startTestResults(item.id, true)
            else -> router.startTest(item.id)
        }
    }

    override fun destroy() {
        eventBus.removeListener(syncListener)
        super.destroy()
    }
}
