/*
 * Decides which of four layouts the not-available sheet shows. viewCreated asks UpdateApiService
 * for the last build on IO, treats a build with an address as an available update, and combines
 * that with whether the sheet came from a material. The update button opens the update feature's
 * screen, and the download button closes the sheet and calls the arguments' callback. The check
 * runs on a main scope that destroy cancels.
 */
package com.elberex.learningprograms.screens.material_not_available

import com.elberex.core.di.CompanyIdProvider
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.update.UpdateFeature
import com.elberex.update_api.network.UpdateApiService
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The "material not available" sheet: an app update is offered when the server has a build to
 * install (it may open the material), else the user is told the material comes in a later
 * version. Opened on a download, the sheet also offers to download what this version opens.
 */
class MaterialNotAvailablePresenter @Inject constructor(
    private val updateApiService: UpdateApiService,
    private val companyIdProvider: CompanyIdProvider,
) : Presenter<LearningProgramsRouter, MaterialNotAvailableView, Interactor, MaterialNotAvailableArguments>() {

    /**
     * Main dispatcher, so that the view calls after the check run on the UI thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun viewCreated() {
        super.viewCreated()
        scope.launch {
            val updateAvailable = withContext(Dispatchers.IO) {
                runCatching {
                    // An update counts as available only if the last build has a non-empty
                    // address. Any failure, network or otherwise, counts as no update.
                    !updateApiService.getLastBuild(companyIdProvider.get(), companyIdProvider.isUnited()).url.isNullOrEmpty()
                }.getOrDefault(false)
            }
            when {
                // From a material with an update: update offered. From a material without one:
                // later version. From a download, the same two cases with the download offer
                // added.
                arguments.fromMaterial && updateAvailable -> view.initUpdateAvailableFields()
                arguments.fromMaterial -> view.initUpdateNotAvailableFields()
                updateAvailable -> view.initUpdateAvailableOnDownloadMaterialsFields()
                else -> view.initUpdateNotAvailableOnDownloadMaterialsFields()
            }
        }
    }

    fun onUpdateClick() {
        // Goes to the update feature's own screen; this sheet is not closed first.
        router.navigate(UpdateFeature().getUpdateScreenNavigation())
    }

    /** The sheet closes, then the screen below downloads what it can. */
    fun onDownloadClick() {
        back()
        arguments.downloadMaterialsCallback.onResult(null)
    }

    override fun destroy() {
        // Drops a check still running, so that the view is not touched after destroy.
        scope.cancel()
        super.destroy()
    }
}
