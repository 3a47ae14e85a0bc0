/*
 * Drives the program page through one main-thread coroutine scope. receiveData shows the stored
 * program and then the fetched one. Every later change, including the reload after returning from
 * a material, goes through show, which redraws the whole page from the current program. show also
 * decides the post-finish prompts by comparing the program's old and new finished state, and
 * leaves the result in the internal isCanShow flags. Download state is always read back from the
 * interactor and never kept here, so listener events, clicks and reloads all redraw it the same
 * way.
 */
package com.elberex.learningprograms.screens.details

import android.content.Intent
import android.provider.Settings
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsOfflineComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.StatusWithTextComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.StringProvider
import com.elberex.core.quantityString
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.ResultListener
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramHelper
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import com.elberex.learningprograms.deeplinks.LearningProgramFormatter
import com.elberex.learningprograms.deeplinks.LearningProgramFormatterArguments
import com.elberex.learningprograms.dialogs.NodeCompleteDialog
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.learningprograms.services.StatusMaterialProvider
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A program's page: shows the program as stored at once, then as the server has it; opens each
 * material in its screen (and records the ones that have no statistics of their own as completed
 * once opened); runs the offline download of the whole program; after a material, offers the
 * rating, the "do you like the app" prompt and, for a program of a track, the way on to the
 * track's next node.
 */
class LearningProgramDetailsPresenter @Inject constructor(
    private val helper: LearningProgramHelper,
    private val statusMaterialProvider: StatusMaterialProvider,
    private val timeHandler: ElberexTimeHandler,
    private val analyticService: LearningProgramsAnalyitcService,
    private val stringProvider: StringProvider,
    private val userStorage: UserStorage,
    private val strictModeHandler: StrictModeHandler,
) : BaseDetailsPresenter<LearningProgramsRouter, LearningProgramDetailsView, LearningProgramDetailsInteractor,
    LearningProgramDetailsArgument>(), OnComponentClickListener, CoroutineScope {

    /**
     * A SupervisorJob keeps one failed child from cancelling the others; cancelling it in destroy
     * stops all pending work before the view goes away.
     */
    private val job = SupervisorJob()
    /**
     * Main is the default so that view calls run directly; blocking work is wrapped in
     * withContext(Dispatchers.IO).
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job

    /**
     * Null until the first show; every click handler returns early while it is null.
     */
    private var program: LearningProgram? = null
    /**
     * The header of the last shown program, passed on to the description screen.
     */
    private var header: ComponentData? = null
    /**
     * Tells the first showed call apart from later ones.
     */
    private var wasShown = false
    /**
     * Once the rating sheet has been shown, isCanShowRatingBar stays false for the rest of the
     * page's life.
     */
    private var isRatingBarShown = false
    /** Whether the review opened from this page was a new one; null once its toast is shown. */
    private var isNewReview: Boolean? = null
    /** Set once the user chose to download over mobile data. */
    private var isCellularAllowed = false
    /** The quality chosen in the quality sheet (showing the page sets the downloaded one on the downloadable). */
    private var chosenQuality: String? = null

    /** Set when the program became finished on this page and it belongs to a track. */
    internal var isCanShowNodePassedDialog = false
    /**
     * Recomputed on every show. It needs a finished program, feedback allowed, no review from the
     * user yet, and a sheet not shown before.
     */
    internal var isCanShowRatingBar = false
    /** Set when the page is shown again after one of its materials. */
    internal var isFromMaterial = false
    /**
     * Set only when the program became finished on this page and the rate-app prompt was never
     * offered.
     */
    internal var isCanShowRateAppDialog = false

    /** The node-complete dialog's error state leads to the support. */
    internal val nodeCompleteErrorAction: () -> Unit = { router.navigate(BaseRouter.toSupportScreen(false)) }

    /**
     * The module of the screen, used for every server call of this page.
     */
    private val moduleId: Int get() = screen.module.id

    /**
     * Every download event just redraws the state from the interactor, so the event's own
     * arguments are not needed.
     */
    private val progressListener = object : ProgressListener {
        override fun onStart(downloadable: Downloadable) = showDownloadState()
        override fun onProgress(downloadable: Downloadable, progress: Int) = showDownloadState()
        override fun onComplete(downloadable: Downloadable) = showDownloadState()
        override fun onStop(downloadable: Downloadable) = showDownloadState()
        override fun onRemove(downloadable: Downloadable) = showDownloadState()
        override fun onError(downloadable: Downloadable, throwable: Throwable?) {
            showDownloadState()
            // An error also opens the download-problems dialog on top of the redrawn error state.
            view.showErrorProblemsWithDownloadDialog()
        }
    }

    override fun viewCreated() {
        super.viewCreated()
        // Registered here and unregistered in destroy, so events reach the page for as long as it
        // lives.
        interactor.registerDownloadListener(progressListener)
    }

    override fun showed() {
        // Coming back from a material: its statistic may change the program, so it is loaded again.
        if (wasShown) {
            // Set before the reload, so the show the reload triggers can treat a newly finished
            // program as finished from a material.
            isFromMaterial = true
            reloadData()
        }
        // On the first call, recording that the page has been shown is the only effect here.
        wasShown = true
        super.showed()
    }

    override fun destroy() {
        // Unregistering first stops listener events from redrawing a view that is being torn down.
        interactor.unregisterDownloadListener(progressListener)
        job.cancel()
        super.destroy()
    }

    override fun loadData(): Boolean = false

    override fun receiveData() {
        val args = arguments ?: return
        launch {
            // A read error counts like no stored program, and the page waits for the server.
            val local = withContext(Dispatchers.IO) { runCatching { interactor.getProgram(args.id) }.getOrNull() }
            // The stored copy appears at once, so the page is usable offline or while the request
            // runs.
            local?.let(::show)
            // The fresh program replaces the stored one through a second show, which is also how
            // wasFinished gets a value to compare.
            val fresh = withContext(Dispatchers.IO) { runCatching { interactor.fetchProgram(moduleId, args.id) } }
            fresh.onSuccess(::show).onFailure {
                it.printStackTrace()
                // The error replaces the page only when nothing was shown; with a stored copy, the
                // page stays on that copy.
                if (local == null) {
                    view.hideContent()
                    view.showNetworkError()
                }
            }
            // program is set when either show ran. When neither ran, the success steps and the
            // clearing of the new-mark are skipped.
            if (program != null) {
                onReceiveSuccess()
                flowOf(Unit).collect(ViewCreatedCollector<Unit>(this@LearningProgramDetailsPresenter))
                // Clearing the new-mark runs last, and its failure is ignored.
                withContext(Dispatchers.IO) { runCatching { interactor.clearIsNew(moduleId, args.id) } }
            }
        }
    }

    private fun show(program: LearningProgram) {
        // Read before program is replaced. It is null on the first show, so the finish prompts
        // below can fire only on a later show.
        val wasFinished = this.program?.let(::isFinished)
        this.program = program
        // Kept for the description screen.
        val header = interactor.mapHeader(program).also { header = it }
        view.showContent()
        view.setTitleHeader(program.name)
        program.imageWide?.let { view.setImage(it, 0) }
        if (program.isRequired) view.showNecessarity() else view.hideNecessarity()
        if (header.contains(IsOfflineComponent)) view.showOffline() else view.hideOffline()
        // The flags row is shown when either flag applies, and hidden only when the program is
        // neither required nor offline.
        if (program.isRequired || header.contains(IsOfflineComponent)) view.showFlags() else view.hideFlags()
        // A status row with null or empty text hides the deadline line; the !! below depends on
        // this check.
        header[StatusWithTextComponent::class.java]?.takeIf { !it.text.isNullOrEmpty() }
            ?.let { view.showTakeTo(it.text!!, it.deadlineStatus) } ?: view.hideTakeTo()
        // More-about shows when there is any description text or any tag, the two things the
        // description screen lists.
        if (program.description.isNotBlank() || program.tags.isNotEmpty()) view.showMoreAbout() else view.hideMoreAbout()

        // The statistic's percent wins over the helper's estimate, and toInt drops any fraction,
        // so 66.7 shows as 66%.
        val percent = (program.statistic?.percent ?: helper.getPercentPassing(program)).toInt()
        // A finished program shows its result in place of the progress.
        if (isFinished(program)) {
            view.hideProgress()
            view.hidePercent()
        } else {
            view.showProgress(percent)
            view.showPercent("$percent%")
        }
        val rating = helper.getRatingData(program)
        // A program worth no points hides the points text.
        if (rating.maxPoints > 0) {
            // A statistic of 0 points falls back to the helper, so 0 stored and 12 earned of 20
            // shows 12 of 20.
            val points = program.statistic?.points?.takeIf { it > 0 } ?: rating.earnPoints
            view.showPointsText(
                quantityString(view.context, R.plurals.common_d_from_d_points_text, points, points, rating.maxPoints)
            )
        } else {
            view.hidePointsText()
        }
        // A finished program shows its percent in the description area instead of the progress
        // bar.
        if (isFinished(program)) view.showDescriptionPercent(stringProvider.getPercentText(percent)) else view.hideDescriptionPercent()
        // ASSIGNED and any other status show no indicator.
        when (status(program)) {
            StatusMaterial.SUCCESS -> view.showSuccessIndicator()
            StatusMaterial.FAILURE -> view.showFailureIndicator()
            else -> view.hideIndicator()
        }
        if (program.isFavorite) view.setIsFavoriteActive() else view.setIsFavoriteInactive()

        if (program.allowCommenting) {
            view.showCommentsButton()
            // New comments take precedence: 2 new of 10 shows the new count 2, and 0 new of 10
            // shows 10.
            when {
                program.countNewComments > 0 -> view.setCommentsNewCount(program.countNewComments)
                program.countComments > 0 -> view.setCommentsCount(program.countComments)
                else -> view.hideCommentsCount()
            }
        } else {
            view.hideCommentsButton()
        }
        // The download row depends on program.downloadable, so it is redrawn with each new
        // program.
        showDownloadState()

        val rows = materialRows(program)
        view.setData(rows)
        // The target material is used once and then cleared, so a reload after a material does not
        // scroll again.
        arguments?.materialId?.let { materialId ->
            arguments?.materialId = null
            // Group rows are skipped because a section can share an id with a material.
            rows.indexOfFirst { it[IdComponent::class.java]?.id == materialId && !it.contains(IsGroupComponent) }
                .takeIf { it >= 0 }?.let { view.scrollToMaterial(it, false) }
        }

        // The prompts after finishing show only when the program became finished on this page.
        if (wasFinished == false && isFinished(program) && isFromMaterial) {
            // The next-node prompt needs the track the page was opened from; without parentId it
            // stays off.
            isCanShowNodePassedDialog = arguments?.parentId != null
            // The rate-app prompt is offered only if the stored flag says it was never shown,
            // which includes earlier visits.
            isCanShowRateAppDialog = !interactor.isRateAppShown
        }
        // Recomputed on each show, so a review the user already has turns the sheet off on the
        // next reload.
        isCanShowRatingBar = !isRatingBarShown && isFinished(program) && program.isFeedbackAvaialable &&
            program.statistic?.hasUserFeedback != true
        // The review written from this page has reached the server.
        isNewReview?.takeIf { program.statistic?.hasUserFeedback == true }?.let { isNew ->
            isNewReview = null
            // Passes whether the rate-app prompt has not been shown yet.
            if (isNew) view.showToastThxForReview(!interactor.isRateAppShown) else view.showToastChangeAssessments(!interactor.isRateAppShown)
        }
    }

    /**
     * A section header, then its materials in order. Unless the program allows skipping, a
     * material after a required one that is not passed yet is locked.
     */
    internal fun materialRows(program: LearningProgram): List<ComponentData> {
        // blocked carries across sections, so an unpassed required material also locks the
        // materials of later sections.
        var blocked = false
        // Sections are sorted by order, and null sections give an empty list.
        return program.sections.orEmpty().sortedBy { it.order }.flatMap { section ->
            val byId = section.materials.orEmpty().associateBy { it.id }
            // Material order comes from materialLight; a light entry with no matching material is
            // dropped.
            val ordered = section.materialLight.sortedBy { it.order }.mapNotNull { light -> byId[light.id]?.let { light to it } }
            listOf(ComponentData {
                +IdComponent(section.id)
                +IsGroupComponent
                +TitleComponent(section.name)
            }) + ordered.map { (light, material) ->
                val status = material.statistic?.status?.let(statusMaterialProvider::getStatusMaterial) ?: StatusMaterial.ASSIGNED
                // Computed before blocked is updated, so the required material itself stays open
                // and only the ones after it lock. With A required and unpassed, followed by B and
                // C, only B and C are locked; none are locked when skipping is allowed.
                val locked = blocked && !program.allowSkipMaterial
                // Only SUCCESS clears a required material; FAILURE or ASSIGNED block what follows.
                if (light.isRequired && status != StatusMaterial.SUCCESS) blocked = true
                ComponentData {
                    +IdComponent(material.id)
                    +TitleComponent(material.name)
                    +TypeStringComponent(material.type)
                    +StatusWithTextComponent(status, status, null)
                    +ItemComponent(material)
                    if (locked) +IsLockComponent
                }
            }
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // Material rows carry their material; every other row is handled as a download action
        // named by its type string.
        val material = item[ItemComponent::class.java]?.value as? LearningProgramMaterial
        if (material != null) {
            openMaterial(material, item.contains(IsLockComponent))
            return
        }
        // Without a downloadable, download actions do nothing.
        val downloadable = program?.downloadable ?: return
        // An unknown type does nothing, but the download state below is still redrawn.
        when (item[TypeStringComponent::class.java]?.type) {
            "continue", "try_again" -> startDownload(downloadable)
            "download_by_cellular" -> {
                // Once allowed, mobile data stays allowed for the rest of this page's life.
                isCellularAllowed = true
                startDownload(downloadable)
            }
            "settings" -> view.context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            "download_first" -> {
                analyticService.sendProgramDownloadImmediatelyEvent()
                interactor.downloadImmediately(downloadable)
            }
            "pause" -> interactor.pause(downloadable)
            "delete" -> {
                analyticService.sendProgramDeleteEvent()
                interactor.delete(downloadable)
                view.showDeleteDownloadToast()
            }
            "support" -> router.navigate(BaseRouter.toSupportScreen(false))
        }
        // Redrawn after every action, so the row shows the status the interactor now reports.
        showDownloadState()
    }

    private fun openMaterial(material: LearningProgramMaterial, locked: Boolean) {
        val program = program ?: return
        // A locked material never opens, even when it is downloaded.
        if (locked) {
            view.showMaterialUnavailableDialog()
            return
        }
        // Null when the program has no downloadable, which counts as not downloaded.
        val status = program.downloadable?.let(interactor::getDownloadStatus)
        val downloaded = status == DownloadStatus.DOWNLOADED
        // Offline with no downloaded copy, the material is not opened, and the dialog shown gives
        // the reason.
        if (!interactor.isOnline() && !downloaded) {
            when {
                // A test with image questions is checked first, before the download status.
                material.type == "test" && material.hasImageQuestion -> view.showHasContentDialog()
                status == DownloadStatus.DOWNLOADING || status == DownloadStatus.IN_QUEUE -> view.showWaitDownloadingDialog(program.name)
                else -> view.showNoInternetMaterialsNotDownloadDialog()
            }
            return
        }
        // Passed to the material screens; it is "download" only when the whole program is
        // downloaded.
        val downloadStatus = if (downloaded) "download" else "online"
        val url = interactor.getMaterialUrl(program.downloadable, material.url.orEmpty())
        // Set before opening, so the reload on return counts as coming back from a material.
        isFromMaterial = true
        // Any error thrown while starting a material screen is reported instead of crashing the
        // page.
        try {
            openMaterial(program, material, url, downloadStatus)
        } catch (e: Throwable) {
            showOpenExternalFileError(e)
        }
    }

    private fun openMaterial(program: LearningProgram, material: LearningProgramMaterial, url: String, downloadStatus: String) {
        // pdf, document, html and scorm pass a callback that records completion locally; video,
        // test and longread pass none.
        when (material.type) {
            "video" -> router.startMaterialVideoScreen(program.id, material.id, analyticData(program))
            "test" -> showTestDialog(material)
            "longread" -> router.startLongreadScreen(material.id, material.name, downloadStatus)
            "pdf", "document" -> router.startPdfScreen(material.name, url, null) { interactor.completeMaterial(material) }
            // SCORM plays from the downloaded program.
            "scorm" -> if (downloadStatus != "download" && program.downloadable != null) {
                // A SCORM material of a program that can be downloaded but is not asks for the
                // download and shows its size. With no downloadable, the SCORM screen starts with
                // the online status.
                view.showNeedDownloadMaterialsDialog(program.downloadable!!.size)
            } else router.startScormScreen(
                material.name, url, material.statistic?.data, false,
                LearningProgramFormatter().formatWebUrl(LearningProgramFormatterArguments(program.moduleId, program.id)),
                downloadStatus, mapOf("program_id" to program.id, "material_id" to material.id)
            ) { data -> interactor.completeMaterial(material, data) }
            "html" -> router.startHtmlScreen(material.name, url, downloadStatus) { interactor.completeMaterial(material) }
            else -> router.startMaterialNotAvailableScreen(true, ResultListener { }, material.id)
        }
    }

    /**
     * The test's start dialog: its pass mark, the attempts left, the last result with its Results
     * button, the proof of a passed attempt, and whether an attempt waits to be sent; a test under
     * review says so instead.
     */
    private fun showTestDialog(material: LearningProgramMaterial) {
        val statistic = material.statistic
        // A test under review shows only that state and no dialog.
        if (statistic?.status == "checking") {
            view.showTestOnChecking()
            return
        }
        val attempted = (statistic?.attempt ?: 0) > 0
        // 3 attempts allowed and 1 made leave 2. With 0 left, the start text and the strict-mode
        // flag are off.
        val attemptsLeft = material.attemptsCount - (statistic?.attempt ?: 0)
        // Passed needs both the completed status and a recorded end time.
        val passed = statistic?.status == "completed" && statistic.endTime > 0
        val hasFiles = interactor.hasFileQuestions(material.id)
        // The notice about file questions is shown before the test dialog itself.
        if (hasFiles) view.showOnTestWithFilesDialog()
        // Each optional text is null when its condition fails. The percent and the Results button
        // appear only after an attempt, the pass mark only when it is above 0, and the user id and
        // date only when passed.
        view.showTestDialog(
            material.id, material.name,
            statistic?.takeIf { attempted }?.let { stringProvider.getPercentText(it.percent) },
            material.testBarrier.takeIf { it > 0 }?.let { stringProvider.getMinimalPassText(it).trim() },
            view.context.getString(R.string.lp_material_test_start_text).takeIf { attemptsLeft > 0 },
            view.context.getString(R.string.lp2_test_results_button).takeIf { attempted },
            userStorage.user.id.toString().takeIf { passed },
            statistic?.takeIf { passed }?.let { timeHandler.getDateWithTime(it.endTime.toInt()) },
            strictModeHandler.isStrictMode && attemptsLeft > 0, interactor.hasUnsentStatistic(material.id),
            material.name, attemptsLeft, hasFiles
        )
    }

    fun onMaterialTestStartClick(id: Int, materialName: String?) {
        // Does nothing until a program is loaded, since the test screen needs the program id.
        program?.let { router.startMaterialTestScreen(id, it.id) }
    }

    fun onMaterialTestDetailsClick(id: Int, isShowBestResult: Boolean) {
        program?.let { router.startMaterialTestAnswersGridScreen(id, it.id, isShowBestResult) }
    }

    /**
     * Offline, nothing is downloaded. A program with materials this version can't open asks first
     * whether to download the rest; then the quality is chosen (when there are several).
     */
    fun onDownloadClick() {
        // A program without a downloadable has no download to start.
        val program = program ?: return
        val downloadable = program.downloadable ?: return
        // Each status other than not-downloaded or error opens a dialog about the current download
        // instead of starting one.
        when (interactor.getDownloadStatus(downloadable)) {
            DownloadStatus.DOWNLOADED -> view.showOnDownloadedClickDialog(program.name, downloadable)
            DownloadStatus.DOWNLOADING -> view.showOnDownloadingClickDialog(program.name)
            DownloadStatus.PAUSED -> view.showOnPauseClickDialog(program.name)
            DownloadStatus.IN_QUEUE -> view.showDownloadableInQueueDialog(program.name)
            DownloadStatus.NOT_DOWNLOADED, DownloadStatus.ERROR -> when {
                !interactor.isOnline() -> view.showNoInternetMaterialsNotDownloadDialog()
                // The screen's result continues to the quality choice.
                hasUnsupportedMaterials(program) -> router.startMaterialNotAvailableScreen(
                    false, ResultListener { chooseQuality(downloadable) }, program.id
                )
                else -> chooseQuality(downloadable)
            }
        }
    }

    private fun chooseQuality(downloadable: QualityDownloadable) {
        // With two or more qualities, the user picks one, which is stored and then used by
        // startDownload.
        if (downloadable.qualities.size > 1) {
            view.showQualityDialog(downloadable, 0L, false) { index, _ ->
                chosenQuality = downloadable.qualities[index]
                startDownload(downloadable)
            }
        } else {
            // With one quality or none, the view's download dialog is shown and chosenQuality is
            // left as it was.
            view.showDownloadDialog(downloadable, 0L, false)
        }
    }

    private fun startDownload(downloadable: QualityDownloadable) {
        // The chosen quality is set before the size is read for the space check and before the
        // download starts; it is null when none was chosen.
        downloadable.setQuality(chosenQuality)
        // The checks run in order: space first, then mobile data, then the download.
        if (!interactor.hasFreeSpace(downloadable.size)) {
            view.showNoFreeSpaceDialog()
            return
        }
        if (interactor.isOnCellular() && !isCellularAllowed) {
            // The "download_by_cellular" row sets isCellularAllowed and calls this again.
            view.showCellularDownloadingDialog(downloadable)
            return
        }
        interactor.download(downloadable)
        // The event is sent for queued downloads as well as started ones.
        analyticService.sendProgramDownloadEvent()
        // Another download goes on: this one waits in the queue.
        if (interactor.getDownloadStatus(downloadable) == DownloadStatus.IN_QUEUE) view.showAddedInDownloadQueueToast() else view.showAddedToDownloadsToast()
        showDownloadState()
    }

    private fun showDownloadState() {
        // The status is read fresh each time and never cached here.
        val downloadable = program?.downloadable
        if (downloadable == null) {
            view.hideDownloadButton()
            return
        }
        view.showDownloadButton()
        downloadable.setQuality(interactor.getDownloadedQuality(downloadable))
        when (interactor.getDownloadStatus(downloadable)) {
            DownloadStatus.DOWNLOADED -> view.showDownloaded(downloadable.size)
            // Downloading and paused states show the size along with the progress the service
            // reports.
            DownloadStatus.DOWNLOADING -> view.showDownloading(downloadable.size, interactor.getProgress(downloadable))
            DownloadStatus.PAUSED -> view.showPausedDownloading(downloadable.size, interactor.getProgress(downloadable))
            DownloadStatus.IN_QUEUE -> view.showInQueue()
            // Error causes are checked in order: no space, then offline, and otherwise a generic
            // error.
            DownloadStatus.ERROR -> when {
                !interactor.hasFreeSpace(downloadable.size) -> view.showErrorNoSpace()
                !interactor.isOnline() -> view.showErrorNoInternet()
                else -> view.showDownloadError()
            }
            // The not-downloaded state shows the size to download.
            DownloadStatus.NOT_DOWNLOADED -> view.showNeedDownload(downloadable.size)
        }
    }

    fun onFavoriteClick() {
        val program = program ?: return
        // The new state is the opposite of the current one, decided before the request.
        val favorite = !program.isFavorite
        launch {
            val result = withContext(Dispatchers.IO) { runCatching { interactor.setFavorite(program, favorite) } }
            // On failure, the flag and the view stay unchanged and only the trace is printed.
            result.exceptionOrNull()?.let { it.printStackTrace(); return@launch }
            if (favorite) {
                view.setIsFavoriteActive()
                view.showFavoriteAddedMessage()
            } else {
                view.setIsFavoriteInactive()
                view.showFavoriteRemovedMessage()
            }
        }
    }

    /**
     * The share link is the same web link the SCORM screen gets.
     */
    fun onShareClick() {
        val program = program ?: return
        router.navigate(
            BaseRouter.toShareLink(
                LearningProgramFormatter().formatWebUrl(LearningProgramFormatterArguments(program.moduleId, program.id))
            )
        )
    }

    fun onCommentsClick() {
        val program = program ?: return
        // Comments need the network; offline, only the error shows.
        if (interactor.isOnline()) router.startCommentScreen(program.id) else view.showNetworkError()
    }

    fun showAllDescription() {
        val program = program ?: return
        analyticService.sendProgramDescriptionClickEvent()
        // The progress and rating rows are passed as null, so the description screen gets only the
        // header.
        router.startDescriptionScreen(program.id, header, null, null, isFinished(program), program.isFeedbackAvaialable)
    }

    /** A rating from the sheet opens the review with it. */
    fun onRatingChanged(rating: Float) {
        val program = program ?: return
        // The sheet hides on any rating, even when the review can't open offline.
        view.hideRatingBar()
        if (!interactor.isOnline()) {
            view.showNoInternetWarning()
            return
        }
        // Remembered so that the next show, once the review is on the server, can pick the
        // thank-you toast or the changed-rating toast.
        isNewReview = program.statistic?.hasUserFeedback != true
        router.navigate(
            LearningProgramsRouter.toEditReviewScreen(
                rating, program.id, "learning_programs", program.moduleId, program.feedbackCount, isFinished(program),
                program.isFeedbackAvaialable, program.isFeedbackCommentAvaialable,
                program.isAnotherUserFeedbackAvaialable, program.statistic?.hasUserFeedback != true
            )
        )
    }

    internal fun updateRatingBar() {
        // Together, both flags keep the sheet to at most one appearance per page.
        isCanShowRatingBar = false
        isRatingBarShown = true
        view.showRatingBar()
    }

    internal fun showRateAppDialog() {
        isCanShowRateAppDialog = false
        // Stored in preferences, so later visits never offer the prompt again.
        interactor.isRateAppShown = true
        view.showLikeUsDialog()
    }

    fun onPositiveRateAppClick() {
        view.hideLikeUsDialog()
        // Opens the app's own store page by its package name.
        router.navigate(Navigation.Url("market://details?id=" + view.context.packageName))
    }

    fun onNegativeRateAppClick() {
        view.showLikeUsNegativeDialog()
    }

    /**
     * A user who does not like the app is sent to support.
     */
    fun onPositiveNotLikeAppClick() {
        view.hideLikeUsDialog()
        router.navigate(BaseRouter.toSupportScreen(false))
    }

    fun onNegativeNotLikeAppClick() {
        view.hideLikeUsDialog()
    }

    /** Asks the track this program was opened from for its next node and shows where to go on. */
    internal fun requestNextNodeDialog() {
        val parentId = arguments?.parentId ?: return
        // Cleared before the request, so the next node is requested only once.
        isCanShowNodePassedDialog = false
        launch {
            // The request runs on IO, and any failure shows the error state of the dialog.
            runCatching { withContext(Dispatchers.IO) { interactor.getNextNode(moduleId, parentId) } }
                .onSuccess { showNodeCompleteDialog(it, parentId) }
                .onFailure {
                    it.printStackTrace()
                    view.showDialog(NodeCompleteDialog(NodeCompleteDialog.Status.Error, nodeCompleteErrorAction))
                }
        }
    }

    /**
     * The finished track shows as completed; a node that opens later shows its date; otherwise the
     * confirm button leads to the next node, waiting for it first when the track has none yet.
     */
    internal fun showNodeCompleteDialog(nextNode: LearningItemNextNodeModel, parentId: Int) {
        // One mutable holder shared with goOn, so an id set after goOn is built still reaches it.
        val nextNodeId = Ref.ObjectRef<Int?>()
        val goOn = NodeCompleteRetryAction(nextNodeId, this, parentId)
        // A failed program shows the failed state; any other status shows success.
        val completed = if (program?.let(::status) == StatusMaterial.FAILURE) {
            NodeCompleteDialog.Status.Completed.CompletedStatus.Failed(false)
        } else {
            NodeCompleteDialog.Status.Completed.CompletedStatus.Success()
        }
        // Delay's confirm goes back to the track instead of going on. Retry's confirm first calls
        // showNodeCompleteDialogAfterDelay and goes on only if an id is known by then.
        val status = when (val node = nextNode.nextNode) {
            is LearningItemNextNodeModel.NextNode.Completed -> NodeCompleteDialog.Status.ModuleCompleted(nextNode.trackStatus)
            is LearningItemNextNodeModel.NextNode.Delay -> NodeCompleteDialog.Status.Completed(
                completed, NodeCompleteDialog.Status.Completed.Date(timeHandler, node.date), this
            ) { router.backToTrack() }
            is LearningItemNextNodeModel.NextNode.Available -> {
                // Stored here so that goOn, which was built earlier, can read it.
                nextNodeId.element = node.item.id
                NodeCompleteDialog.Status.Completed(completed, null, this) { goOn() }
            }
            is LearningItemNextNodeModel.NextNode.Retry -> NodeCompleteDialog.Status.Completed(completed, null, this) {
                showNodeCompleteDialogAfterDelay(nextNode, nextNodeId, parentId)
                if (nextNodeId.element != null) goOn()
            }
        }
        // goOn is also passed as the dialog's own action.
        view.showDialog(NodeCompleteDialog(status, goOn))
    }

    /**
     * A program without a statistic or status counts as ASSIGNED.
     */
    private fun status(program: LearningProgram): StatusMaterial =
        program.statistic?.status?.let(statusMaterialProvider::getStatusMaterial) ?: StatusMaterial.ASSIGNED

    /**
     * SUCCESS and FAILURE both count as finished; ASSIGNED and anything else do not.
     */
    private fun isFinished(program: LearningProgram): Boolean =
        status(program).let { it == StatusMaterial.SUCCESS || it == StatusMaterial.FAILURE }

    /**
     * A single material of a type outside SUPPORTED_TYPES is enough.
     */
    private fun hasUnsupportedMaterials(program: LearningProgram): Boolean =
        program.sections.orEmpty().flatMap { it.materials.orEmpty() }.any { it.type !in SUPPORTED_TYPES }

    /**
     * The caller's analytics data wins; otherwise the program's id and name are sent.
     */
    private fun analyticData(program: LearningProgram) = arguments?.analyticData
        ?: LearningProgramsAnalyitcService.AnalyticData("program_id" to program.id, "program_name" to program.name)

    private companion object {
        /** The material types this version opens. */
        val SUPPORTED_TYPES = setOf("video", "test", "longread", "pdf", "document", "scorm", "html")
    }
}
