/*
 * Shows one info material on a details screen: it requests the material by id from the interactor,
 * keeps it in materialBean and pushes its title, image, description, favorite state and action
 * buttons to the view. reloadData and receiveData fill materialBean, loadData reports whether it
 * is set, and onDataLoaded renders it. User actions toggle the favorite (announced on the event
 * bus, then saved on the IO dispatcher), open a document, image, other file or link, and mark the
 * material as viewed. A favorite listener is added in showed and removed in hided, so the star
 * follows changes to the same material made elsewhere.
 */
package com.elberex.info.screens.details

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.moduleConfiguration
import com.elberex.core.isImageFile
import com.elberex.core.isPdf
import com.elberex.core.takeNotEmpty
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.PdfSettings
import com.elberex.core.data.api.PdfSettingsBean
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.events.AppEventBus
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.services.repository.runCoroutine
import com.elberex.info.InfoAndroidRouter
import com.elberex.info.InfoEvents
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.screens.FavoriteListener
import com.elberex.info.screens.materials.MaterialsArguments
import com.elberex.info.services.InfoAnalitycService
import java.io.File
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InfoMaterialDetailsPresenter @Inject constructor(
    private val eventBus: AppEventBus,
    @param:IsTablet private val isTablet: Boolean,
    private val analyticService: InfoAnalitycService
) : BaseDetailsPresenter<InfoAndroidRouter,
    InfoMaterialDetailsAndroidView, InfoMaterialDetailsInteractor, MaterialsArguments
    >(), CoroutineScope {

    // Set only by a successful request. Null means nothing is loaded yet, which loadData and
    // onDataLoaded check; on tablets setArguments clears it to force a fresh load.
    internal var materialBean: InfoMaterial? = null

    // Module default settings re-parsed as PDF viewer settings
    private val settings: PdfSettings by lazy {
        // Built once, on first access, by serializing defaultSettings with the parser's Gson and
        // reading the JSON back as PdfSettings, so only fields whose names match PdfSettings carry
        // over.
        val configuration = moduleConfiguration
        val parser = BaseApp.getApplication().assembly
            .getInstance(ModuleSettingsParser::class.java)
        parser.gson.fromJson(parser.gson.toJson(configuration.defaultSettings), PdfSettings::class.java)
    }

    // Each read creates a new Job, so every launch gets its own parent job on the main dispatcher.
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    override fun viewCreated() {
        super.viewCreated()
        // Starts the load-time analytics event that reloadData stops.
        analyticService.startLoadContentScreenEvent(screen::class.java.name)
        // The content stays hidden until onDataLoaded has a material to show.
        view.hideContent()
    }

    override fun showed() {
        super.showed()
        eventBus.addListener(favoriteListener)
    }

    override fun reloadData() {
        launch {
            // Arguments must be set before a load starts; the !! throws otherwise.
            val materialId = arguments!!.materialId
            val requestListener = MainThreadEmitBuilder<InfoMaterial>()
                    .onSuccess { materialBean = it }
                    .onError { view.showNoNetworkToast() }
                    .onCompleted { super@InfoMaterialDetailsPresenter.reloadData() }
                    .build()
            interactor.requestMaterial(materialId, requestListener)
            analyticService.stopLoadContentScreenEvent(screen::class.java.name)
        }
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        if (null != materialBean) {
            // Plain materials count as viewed as soon as they are shown
            if (!materialBean!!.isLink && !materialBean!!.isDocument) {
                // Documents and links are marked viewed only when opened, in onViewDocumentClick
                // and onLinkClick.
                launch {
                    clearIsNew()
                    addViewDate()
                }
            }
            updateTitle(materialBean!!.name)
            updateImage(materialBean!!.image)
            updateDescription(materialBean!!.content)
            updateIsFavorite(materialBean!!.isFavorite)
            updateMaterialButton(materialBean!!)
            view.showContent()
        }
    }

    override fun loadData(): Boolean {
        // True tells the base presenter that the data is already present.
        return null != materialBean
    }

    override fun receiveData() {
        // Same request as reloadData, but it doesn't start the base reload when it completes.
        launch(coroutineContext) {
            val materialId = arguments!!.materialId
            val requestListener = MainThreadEmitBuilder<InfoMaterial>()
                    .onSuccess { materialBean = it }
                    .onError { view.showNoNetworkToast() }
                    .build()
            interactor.requestMaterial(materialId, requestListener)
        }
    }

    override fun hided() {
        eventBus.removeListener(favoriteListener)
    }

    override fun setArguments(arguments: MaterialsArguments?) {
        // On tablets the same screen is reused for another material
        if (isTablet) {
            // Only a screen that already had arguments, meaning it is being reused, drops the old
            // material and reloads.
            if (null != this.arguments) {
                materialBean = null
                needReload()
                reloadData()
            }
        }
        super.setArguments(arguments)
    }

    private fun updateTitle(title: String?) {
        if (title != null) {
            view.showTitle(title)
        } else {
            view.hideTitle()
        }
    }

    private fun updateDescription(description: String?) {
        if (description != null) {
            view.descriptionVisible(description)
        } else {
            view.descriptionInvisible()
        }
    }

    private fun updateImage(image: Image?) {
        view.setImageUrl(image)
    }

    private fun updateIsFavorite(isFavorite: Boolean) {
        if (isFavorite) {
            view.setFavorite()
        } else {
            view.setUnfavorite()
        }
    }

    private fun updateMaterialButton(material: InfoMaterial?) {
        material?.let {
            // The badge is hidden first, so only a document whose statistic is new shows it. Links
            // get only the link button, and plain materials hide both buttons.
            view.hideIsNewBadge()
            when {
                it.isLink -> {
                    view.showLinkButton()
                }
                else -> {
                    view.hideLinkButton()
                    if (it.isDocument) {
                        view.showReadButton()
                        if(it.statistic?.isNew ?: false) {
                            view.showIsNewBadge()
                        } else {
                            view.hideIsNewBadge()
                        }
                    } else {
                        view.hideReadButton()
                    }
                }
            }
        }
    }

    fun onFavoriteClick() {
        analyticService.sendAddToFavoriteEvent()
        // The view updates at once and the bus event reaches other listeners, this presenter's own
        // included. The database write follows on IO.
        materialBean?.let { material ->
            material.isFavorite = !material.isFavorite
            updateIsFavorite(material.isFavorite)
            when (material.isFavorite) {
                true -> view.showFavoriteAddedMessage()
                false -> view.showFavoriteRemovedMessage()
            }
            eventBus.fireEventOnUiThread(InfoEvents.InfoFavoriteChanged(material.id, material.isFavorite))
            launch(Dispatchers.IO) {
                setIsFavorite(material.isFavorite)
            }
        }
    }

    fun onViewDocumentClick() {
        val url = materialBean?.attachment?.url
        val size = materialBean?.attachment?.size ?: 0L
        // A missing size counts as 0. Offline with the file already downloaded still opens it;
        // offline without it shows the network toast. Online but short of space for the attachment
        // size shows the free-space toast.
        val isDownloaded = interactor.isDownloaded(url, size)
        when {
            !interactor.isOnline && !isDownloaded -> view.showNoNetworkToast()
            !isDownloaded && !interactor.hasFreeSpace(materialBean?.attachment?.size ?: 0L) -> {
                view.showNoFreeSpaceToast()
            }
            else -> {
                val material = materialBean
                if (material != null) {
                    val attachment = material.attachment
                    analyticService.sendDocumentStartLearnEvent(material.id, material.name)
                    analyticService.sendInfoMaterialOpenEvent()
                    // PDFs open in the in-app viewer, and the material is marked viewed only in
                    // the callback passed to startPdfScreen.
                    if (attachment != null && attachment.url?.isPdf() == true) {
                        // Falls back to the material name when attachmentName is empty.
                        val title = material.attachmentName.takeNotEmpty() ?: material.name
                        // A bean carrying the share flag is passed only when the material has
                        // custom settings; otherwise null is passed.
                        val settingsBean = if (material.customSettings.isNotEmpty()) {
                            PdfSettingsBean(material.isPdfShareEnabled)
                        } else {
                            null
                        }
                        router.startPdfScreen(title, attachment.url ?: "", settingsBean) {
                            launch {
                                clearIsNew()
                                addViewDate()
                            }
                        }
                    } else if (attachment != null && attachment.url?.isImageFile() == true) {
                        attachment.url?.let {
                            router.startFullImageScreen(Image(it))
                            launch {
                                clearIsNew()
                                addViewDate()
                            }
                        }
                    } else {
                        // Any other attachment is downloaded and handed to router.openFile. The
                        // material is marked viewed even when there is no attachment.
                        attachment?.let {
                            openExternalFile(
                                    ApiFile(
                                            it.url,
                                            it.size,
                                            material.attachmentName.takeNotEmpty() ?: material.name
                                    )
                            )
                        }
                        launch {
                            clearIsNew()
                            addViewDate()
                        }
                    }
                }
            }
        }
    }

    private fun openExternalFile(apiFile: ApiFile) {
        // Success opens the downloaded File, and any failure is shown as a network toast.
        runCoroutine<File> {
            execute {
                interactor.downloadFile(apiFile)
            }
            onSuccess {
                router.openFile(it)
            }
            onError {
                view.showNoNetworkToast()
            }
        }
    }

    fun onLinkClick() {
        // The material is marked viewed before the link is resolved. getOriginalLink runs on IO,
        // and the router then opens the result on the main dispatcher.
        launch(coroutineContext) {
            clearIsNew()
            addViewDate()
            val originalUrl = withContext(Dispatchers.IO) { interactor.getOriginalLink(materialBean?.link) }
            router.openLink(originalUrl)
        }
    }

    private suspend fun setIsFavorite(value: Boolean) {
        // Writes the value to the bean again, then saves it by material id.
        materialBean?.run {
            isFavorite = value
            interactor.updateIsFavorite(id, isFavorite)
        }
    }

    private val favoriteListener = object : FavoriteListener {
        override fun onFavoriteChanged(materialId: Int, isFavorite: Boolean) {
            // Reacts only to events for the material id in the current arguments.
            if (materialId == arguments?.materialId) {
                updateIsFavorite(isFavorite)
            }
        }
    }

    private suspend fun clearIsNew() {
        // Without a categoryId nothing is cleared. Otherwise the flag is cleared locally first,
        // then saved with the statistic id and the category.
        val categoryId = materialBean?.categoryId ?: return
        val statistic = materialBean?.statistic
        if (statistic != null && statistic.isNew) {
            statistic.isNew = false
            interactor.updateIsNew(statistic.id, categoryId)
        }
    }

    private suspend fun addViewDate() {
        // updateViewDate is called only when viewDate equals 0; a null statistic or any other
        // value skips it.
        if (materialBean?.statistic?.viewDate == 0) {
            materialBean?.id?.let {
                interactor.updateViewDate(it)
            }
        }
    }
}
