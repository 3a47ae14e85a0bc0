/*
 * Turns learning-program navigation requests into screen transitions on the injected Router, using
 * the forward, replace, setRoot, removeStack and mark helpers of BaseRouter. On start, a deeplink
 * is parsed and a chain of screens is handed to addScreenToBuffer in order: the items list as
 * root, then a trajectory, a program, its comments or a category. Without a deeplink, only the
 * items list is opened. Callers either invoke the typed start and go methods directly or build
 * LegacyNavigation objects through the companion factories, which navigate maps onto the same
 * transitions. The "track" and "learning_program" marks, set after trajectory or program details
 * open, are what backToTrack and goBackToLearningProgramScreen unwind to.
 */
package com.elberex.learningprograms

import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.api.PdfSettingsBean
import com.elberex.core.parser.Deeplink
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.ResultListener
import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.core.screens.filter.FilterScreen
import com.elberex.core.screens.filter.FilterScreenArguments
import com.elberex.core.screens.pdf.PdfAndroidScreen
import com.elberex.core.screens.pdf.PdfArguments
import com.elberex.core.screens.presentation.html.HtmlArguments
import com.elberex.core.screens.presentation.html.HtmlScreen
import com.elberex.core.screens.presentation.scorm.ScormArguments
import com.elberex.learningprograms.deeplinks.LearningItemParser
import com.elberex.learningprograms.screens.assessments_and_reviews.AssessmentsAndReviewsScreen
import com.elberex.learningprograms.screens.assessments_and_reviews.AssessmentsAndReviewsScreenArguments
import com.elberex.learningprograms.screens.comments.ProgramCommentsScreen
import com.elberex.learningprograms.screens.description.DescriptionDetailsArguments
import com.elberex.learningprograms.screens.description.DescriptionDetailsScreen
import com.elberex.learningprograms.screens.details.LearningProgramDetailsArgument
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.screens.details_trajectory.TrajectoryDetailsScreen
import com.elberex.learningprograms.screens.edit_rating.EditRatingScreen
import com.elberex.learningprograms.screens.edit_rating.EditRatingScreenArguments
import com.elberex.learningprograms.screens.interactions.ListInteractionsScreen
import com.elberex.learningprograms.screens.interactions.ListInteractionsScreenArguments
import com.elberex.learningprograms.screens.interactions.mcq.ProgramMaterialInteractionMcqAndroidScreen
import com.elberex.learningprograms.screens.interactions.mcq.ProgramMaterialInteractionMcqArguments
import com.elberex.learningprograms.screens.interactions.video.ProgramMaterialInteractionVideoScreen
import com.elberex.learningprograms.screens.interactions.video.ProgramMaterialInteractionVideoScreenArguments
import com.elberex.learningprograms.screens.learning_items_list.LearningItemsListScreen
import com.elberex.learningprograms.screens.learning_items_list.learning_items_more.LearningItemsMoreScreen
import com.elberex.learningprograms.screens.learning_items_list.search.LearningItemsSearchScreen
import com.elberex.learningprograms.screens.longread2.LongReadScreen
import com.elberex.learningprograms.screens.longread_contents.LongreadContentsArguments
import com.elberex.learningprograms.screens.longread_contents.LongreadContentsScreen
import com.elberex.learningprograms.screens.material_not_available.MaterialNotAvailableArguments
import com.elberex.learningprograms.screens.material_not_available.MaterialNotAvailableScreen
import com.elberex.learningprograms.screens.more.LearningProgramMoreAndroidScreen
import com.elberex.learningprograms.screens.more.LearningProgramMoreScreenArguments
import com.elberex.learningprograms.screens.more_about_screen.MoreAboutScreen
import com.elberex.learningprograms.screens.reviews.review_edit.EditReviewArguments
import com.elberex.learningprograms.screens.reviews.review_edit.EditReviewScreen
import com.elberex.learningprograms.screens.reviews.review_list.ReviewListArguments
import com.elberex.learningprograms.screens.reviews.review_list.ReviewListScreen
import com.elberex.learningprograms.screens.scorm.ProgramScormScreen
import com.elberex.learningprograms.screens.tags.LearnProgramTagsScreen
import com.elberex.learningprograms.screens.tags.TagsArgument
import com.elberex.learningprograms.screens.test.answers.LearningProgramsMaterialTestAnswersArguments
import com.elberex.learningprograms.screens.test.answers.LearningProgramsMaterialTestAnswersScreen
import com.elberex.learningprograms.screens.test.grid_answers.LearningProgramsMaterialTestGridAnswersArguments
import com.elberex.learningprograms.screens.test.grid_answers.LearningProgramsMaterialTestGridAnswersScreen
import com.elberex.learningprograms.screens.test.process.ProgramMaterialTestArguments
import com.elberex.learningprograms.screens.test.process.ProgramMaterialTestScreen
import com.elberex.learningprograms.screens.video.ProgramVideoAndroidScreen
import com.elberex.learningprograms.screens.video.ProgramVideoScreenArguments
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.routing.ScreenRouterState

import javax.inject.Inject

/**
 * Each public method builds the arguments object a screen expects and passes it to a BaseRouter
 * transition. All these constructors take positional arguments, so their order here has to follow
 * each arguments class.
 */
class LearningProgramsRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) :
    BaseRouter(router) {

    /**
     * Splits a deeplink into track, program, comment and category ids. Only start reads it, and
     * each router instance creates its own.
     */
    private val parser = LearningItemParser()

    /**
     * Requests the ProgramsFeatureApi instance from the application assembly and discards it. This
     * lookup runs on every call, before BaseRouter handles the module arguments.
     */
    override fun handleArguments(arguments: ModuleArguments?) {
        BaseApp.getApplication().assembly.getInstance(ProgramsFeatureApi::class.java)
        super.handleArguments(arguments)
    }

    /**
     * Each addScreenToBuffer block is a separate step, passed in order. The items list is set as
     * root first, so later screens open on top of it. If the parse yields no track, program or
     * category id, only that root is buffered. Example: track 5, program 12, comment 7 buffers the
     * list root, then trajectory 5 marked "track", then program 12 marked "learning_program", then
     * comments for program 12 with comment 7.
     */
    override fun start(deeplink: Deeplink?) {
        deeplink?.let {
            val result = parser.parse(it)
            addScreenToBuffer {
                setRoot(
                    LearningItemsListScreen::class.java,
                    LearningItemsListScreen.Arguments(module.id)
                )
            }
            // The track branch wins over the program-only branch below. When a program id is also
            // present, the program opens on top of the trajectory inside this block.
            if (result.trackId != null) {
                addScreenToBuffer {
                    val trajectoryArgs =
                        TrajectoryDetailsScreen.Arguments(
                            module.id,
                            result.trackId!!
                        )
                    // A comment id of -1 is not passed on to the comments screen
                    val commentArgs = CommentsArguments(
                        "trajectory",
                        result.trackId!!,
                        result.commentId?.takeUnless { it == "-1".toInt() }
                    )
                    // Only without a program id are the trajectory and its comments screen given
                    // to removeStack, and this happens before they are opened. With a program id,
                    // startProgramFromDeeplink makes its own removeStack call for the program
                    // screens.
                    if (result.programId == null) removeStack(
                        StackItem(
                            TrajectoryDetailsScreen::class.java,
                            trajectoryArgs
                        ),
                        StackItem(ProgramCommentsScreen::class.java, commentArgs)
                    )
                    forward(
                        TrajectoryDetailsScreen::class.java,
                        trajectoryArgs
                    )
                    // The mark is added right after forward, so it lands on the trajectory screen
                    // that backToTrack later returns to.
                    addMarkToCurrentScreen(MARK_TRACK)
                    // Any non-null comment id opens the comments screen, including -1. In that
                    // case commentArgs carries a null comment id: commentId -1 opens trajectory
                    // comments with no comment id.
                    if (result.programId == null) result.commentId?.toInt()?.let {
                        forward(
                            ProgramCommentsScreen::class.java,
                            commentArgs
                        )
                    }
                    else startProgramFromDeeplink(result.programId!!, result.commentId)
                }
            } else if (result.programId != null) {
                addScreenToBuffer {
                    startProgramFromDeeplink(result.programId!!, result.commentId)
                }
            } else if (result.categoryId != null) addScreenToBuffer {
                forward(
                    LearningItemsMoreScreen::class.java,
                    LearningItemsMoreScreen.Arguments(module.id, result.categoryId!!.toInt())
                )
            }
        }
        // Without a deeplink, the list screen is opened with forward rather than setRoot, unlike
        // the deeplink path.
        if (deeplink == null) addScreenToBuffer {
            forward(
                LearningItemsListScreen::class.java,
                LearningItemsListScreen.Arguments(module.id)
            )
        }
    }

    /**
     * Opens program details for a deeplink, either alone or above a trajectory. The content type
     * "learning_programs" ties the comments to the program, whereas the trajectory path uses
     * "trajectory". The order matters: removeStack runs first, the mark is set while details is
     * current, and only then is comments pushed above it. Example: programId 12 with commentId
     * null opens details only; with commentId 3 it also opens comments for 12 with comment 3.
     */
    private fun startProgramFromDeeplink(programId: Int, commentId: Int?) {
        val programArgs = LearningProgramDetailsArgument(programId)
        // A comment id of -1 is not passed on to the comments screen
        val commentArgs = CommentsArguments(
            "learning_programs",
            programId,
            commentId?.takeUnless { it == "-1".toInt() }
        )
        removeStack(
            StackItem(LearningProgramDetailsScreen::class.java, programArgs),
            StackItem(ProgramCommentsScreen::class.java, commentArgs)
        )
        forward(
            LearningProgramDetailsScreen::class.java,
            programArgs
        )
        addMarkToCurrentScreen(LEARNING_PROGRAM)
        commentId?.let {
            forward(
                ProgramCommentsScreen::class.java,
                commentArgs
            )
        }
    }

    /**
     * The callback is passed to the tags screen inside TagsArgument; this router never calls it.
     */
    fun startTagsScreen(categoryId: Int, callback: (String?) -> Unit) {
        forward(
            LearnProgramTagsScreen::class.java,
            TagsArgument(categoryId, callback)
        )
    }

    /**
     * Unlike startProgramFromDeeplink, no removeStack call precedes the transition here.
     */
    fun startLearnProgramDetailsScreen(
        moduleId: Int,
        id: Int,
        isSkipHomeScreen: Boolean = false,
        materialId: Int? = null,
    ) {
        // The details screen opens (as the root when the home screen is skipped) and gets the
        // program mark.
        val args = LearningProgramDetailsArgument(id, materialId)
        if (isSkipHomeScreen) setRoot(LearningProgramDetailsScreen::class.java, args)
        else forward(LearningProgramDetailsScreen::class.java, args)
        addMarkToCurrentScreen(LEARNING_PROGRAM)
    }

    /**
     * Both branches pass identical arguments. isSkipHomeScreen only decides whether the more
     * screen becomes the root or is pushed over the current one, and the filterController instance
     * is handed over as is.
     */
    fun startLearnProgramMoreScreen(
        categoryId: Int,
        filterController: FilterController<ComponentData>,
        isSkipHomeScreen: Boolean,
    ) {
        if (isSkipHomeScreen) {
            setRoot(
                LearningProgramMoreAndroidScreen::class.java,
                LearningProgramMoreScreenArguments(categoryId, filterController)
            )
        } else {
            forward(
                LearningProgramMoreAndroidScreen::class.java,
                LearningProgramMoreScreenArguments(categoryId, filterController)
            )
        }
    }

    /**
     * The optional callback travels inside PdfArguments; a null callback is passed through
     * unchanged.
     */
    fun startPdfScreen(
        title: String,
        url: String,
        customSettings: PdfSettingsBean?,
        callback: (() -> Unit)? = null,
    ) {
        forward(
            PdfAndroidScreen::class.java,
            PdfArguments(title, url, customSettings, callback)
        )
    }

    /**
     * ScormArguments takes url before title and analyticArgs before downloadStatus, which differs
     * from this method's parameter order. Keep this mapping when either signature changes, because
     * url and title are both Strings and swapping them would still compile.
     */
    fun startScormScreen(
        title: String,
        url: String,
        data: String?,
        mobileIncompatibility: Boolean,
        webLinkToMaterial: String,
        downloadStatus: String,
        analyticArgs: Map<String, Any?>,
        function: (String) -> Unit,
    ) {
        val arguments = ScormArguments(
            url,
            title,
            data,
            mobileIncompatibility,
            webLinkToMaterial,
            analyticArgs,
            downloadStatus,
            function,
        )
        forward(ProgramScormScreen::class.java, arguments)
    }

    /**
     * HtmlArguments expects url, title, callback, status in that order, not this method's title,
     * url, status, function. Since url and title are both Strings, a swap would compile unnoticed.
     */
    fun startHtmlScreen(
        title: String,
        url: String,
        status: String,
        function: () -> Unit,
    ) {
        val arg = HtmlArguments(url, title, function, status)
        forward(HtmlScreen::class.java, arg)
    }

    /**
     * All component data and flags go to the description screen unchanged; null components stay
     * null.
     */
    fun startDescriptionScreen(
        programId: Int,
        header: ComponentData?,
        programProgressComponent: ComponentData?,
        ratingComponent: ComponentData?,
        isPassedProgram: Boolean,
        isFeedbackAvailable: Boolean,
    ) {
        val args = DescriptionDetailsArguments(
            programId,
            header,
            programProgressComponent,
            ratingComponent,
            isPassedProgram,
            isFeedbackAvailable,
        )
        forward(DescriptionDetailsScreen::class.java, args)
    }

    /**
     * The caller's ResultListener is passed to the screen inside the arguments; this router keeps
     * no reference to it.
     */
    fun startMaterialNotAvailableScreen(
        fromMaterial: Boolean,
        downloadMaterialsCallback: ResultListener<Any?>,
        id: Int,
    ) {
        forward(
            MaterialNotAvailableScreen::class.java,
            MaterialNotAvailableArguments(
                fromMaterial,
                downloadMaterialsCallback,
                id
            )
        )
    }

    fun startMaterialTestScreen(materialId: Int, programId: Int) {
        forward(
            ProgramMaterialTestScreen::class.java,
            ProgramMaterialTestArguments(materialId, programId)
        )
    }

    /**
     * Opens no screen: it steps back once on the wrapped router.
     */
    fun startMaterialTestResultScreen(materialId: Int) {
        router.back()
    }

    /**
     * Returns to the screen marked "learning_program". That mark is set on program details by
     * startProgramFromDeeplink, startLearnProgramDetailsScreen and the ToProgramScreen branch of
     * navigate.
     */
    fun goBackToLearningProgramScreen() {
        router.back(LEARNING_PROGRAM)
    }

    fun startMaterialTestAnswersGridScreen(
        materialId: Int,
        programId: Int,
        isShowBestResult: Boolean,
    ) {
        forward(
            LearningProgramsMaterialTestGridAnswersScreen::class.java,
            LearningProgramsMaterialTestGridAnswersArguments(
                materialId,
                programId,
                isShowBestResult
            )
        )
    }

    /**
     * Unlike the grid variant, no program id is passed, only the material id, the best-result flag
     * and a position.
     */
    fun startMaterialTestAnswersScreen(
        materialId: Int,
        isShowBestResult: Boolean,
        position: Int,
    ) {
        forward(
            LearningProgramsMaterialTestAnswersScreen::class.java,
            LearningProgramsMaterialTestAnswersArguments(
                materialId,
                isShowBestResult,
                position
            )
        )
    }

    fun startMaterialVideoScreen(
        programId: Int,
        materialId: Int,
        analytic: LearningProgramsAnalyitcService.AnalyticData?,
    ) {
        val args = ProgramVideoScreenArguments(programId, materialId, analytic)
        // If a video screen is already current, it is replaced rather than pushed. Switching
        // videos therefore swaps the current video screen instead of adding another above it.
        if (currentScreen is ProgramVideoAndroidScreen) {
            replace(ProgramVideoAndroidScreen::class.java, args)
        } else {
            forward(ProgramVideoAndroidScreen::class.java, args)
        }
    }

    /**
     * Same branching and arguments type as startMaterialVideoScreen, with id filling the program
     * id slot.
     */
    fun goBackToVideo(
        id: Int,
        materialId: Int,
        analytic: LearningProgramsAnalyitcService.AnalyticData?,
    ) {
        val args = ProgramVideoScreenArguments(id, materialId, analytic)
        if (currentScreen is ProgramVideoAndroidScreen) {
            replace(ProgramVideoAndroidScreen::class.java, args)
        } else {
            forward(ProgramVideoAndroidScreen::class.java, args)
        }
    }

    fun startMaterialListInteraction(
        materialId: Int,
        programId: Int,
        analytic: LearningProgramsAnalyitcService.AnalyticData?,
    ) {
        forward(
            ListInteractionsScreen::class.java,
            ListInteractionsScreenArguments(materialId, programId, analytic)
        )
    }

    /**
     * onComplete defaults to a no-op and is carried inside the arguments; this router never calls
     * it.
     */
    fun startMaterialInteractionMcq(
        materialId: Int,
        interactionId: Int,
        fromMenu: Boolean,
        onComplete: (isNeedChangeFragment: Boolean) -> Unit = {},
    ) {
        forward(
            ProgramMaterialInteractionMcqAndroidScreen::class.java,
            ProgramMaterialInteractionMcqArguments(
                materialId,
                interactionId,
                fromMenu,
                onComplete
            )
        )
    }

    /**
     * Opens the same MCQ screen with the same arguments class as startMaterialInteractionMcq.
     * fromScreen, false by default, takes the slot that fromMenu fills there.
     */
    fun startMaterialInteractionDnd(
        materialId: Int,
        interactionId: Int,
        fromScreen: Boolean = false,
        onComplete: (isNeedChangeFragment: Boolean) -> Unit = {},
    ) {
        forward(
            ProgramMaterialInteractionMcqAndroidScreen::class.java,
            ProgramMaterialInteractionMcqArguments(
                materialId,
                interactionId,
                fromScreen,
                onComplete
            )
        )
    }

    /**
     * analyticData may be null and is passed to the interaction video screen as is.
     */
    fun startMaterialInteractionVideo(
        materialId: Int,
        interactionId: Int,
        analyticData: LearningProgramsAnalyitcService.AnalyticData?,
    ) {
        forward(
            ProgramMaterialInteractionVideoScreen::class.java,
            ProgramMaterialInteractionVideoScreenArguments(
                materialId,
                interactionId,
                analyticData
            )
        )
    }

    fun startEditRatingScreen(
        rating: Float,
        learningProgramId: Int,
        isChangeAssessments: Boolean,
    ) {
        forward(
            EditRatingScreen::class.java,
            EditRatingScreenArguments(
                rating,
                learningProgramId,
                isChangeAssessments,
            )
        )
    }

    /**
     * Same screen and arguments class as the ToOldReviewListScreen branch of navigate.
     */
    fun startAssessmentsAndReviewsScreen(
        programId: Int,
        isFinishedProgram: Boolean,
        isFeedbackAvailable: Boolean,
    ) {
        forward(
            AssessmentsAndReviewsScreen::class.java,
            AssessmentsAndReviewsScreenArguments(
                programId,
                isFinishedProgram,
                isFeedbackAvailable
            )
        )
    }

    fun startLongreadScreen(id: Int, title: String, downloadStatus: String) {
        forward(LongReadScreen::class.java,
            LongReadScreen.Arguments(id, title, downloadStatus))
    }

    fun startLongreadContentsScreen(id: Int, uuid: String) {
        forward(LongreadContentsScreen::class.java,
            LongreadContentsArguments(id, uuid))
    }

    /**
     * Uses the two-argument CommentsArguments, so no comment id is given, unlike the deeplink
     * paths. The content type is always "learning_programs" here.
     */
    fun startCommentScreen(id: Int) {
        val commentArgs = CommentsArguments("learning_programs", id)
        forward(ProgramCommentsScreen::class.java, commentArgs)
    }

    // legacy
    override fun navigate(navigation: Navigation) {
        // Legacy navigation objects from the companion are matched by type. Any other Navigation
        // goes to BaseRouter.navigate, including BackToLearningItemsScreen, which has no branch
        // here.
        when (navigation) {
            is ToTrajectoryDetailsScreen -> {
                forward(
                    TrajectoryDetailsScreen::class.java,
                    TrajectoryDetailsScreen.Arguments(navigation.moduleId, navigation.id)
                )
                // This is the same mark as the deeplink trajectory path, so backToTrack works
                // however the trajectory was opened.
                addMarkToCurrentScreen(MARK_TRACK)
            }
            is ToProgramScreen -> {
                // When built by toProgramScreen, parentId holds the trackId given to that factory.
                val arg = LearningProgramDetailsArgument(
                    navigation.id,
                    navigation.materialId,
                    navigation.parentId,
                    navigation.analyticData
                )
                // Replacing needs both the replace flag and a details screen already current;
                // otherwise the screen is pushed. For example, replace=true over a trajectory
                // screen still forwards.
                if (navigation.replace && currentScreen is LearningProgramDetailsScreen) {
                    replace(LearningProgramDetailsScreen::class.java, arg)
                } else {
                    forward(LearningProgramDetailsScreen::class.java, arg)
                }
                // The program mark is set after either branch, so a replaced details screen is
                // marked too.
                addMarkToCurrentScreen(LEARNING_PROGRAM)
            }
            is ToLearningItemsFilterScreen -> {
                // The filter controller from the navigation object is passed unchanged to the
                // shared FilterScreen.
                forward(FilterScreen::class.java, FilterScreenArguments(navigation.filter))
            }
            is ToLearningItemsMoreScreen -> {
                forward(
                    LearningItemsMoreScreen::class.java,
                    LearningItemsMoreScreen.Arguments(
                        navigation.moduleId,
                        navigation.categoryId
                    )
                )
            }
            is ToMoreAboutScreen -> {
                forward(
                    MoreAboutScreen::class.java,
                    MoreAboutScreen.Arguments(
                        navigation.moduleId,
                        navigation.id,
                        navigation.contentType
                    )
                )
            }
            is ToEditReviewScreen -> {
                // entityId holds the value toEditReviewScreen received as materialId.
                val arguments = EditReviewArguments(
                    navigation.rating,
                    navigation.entityId,
                    navigation.contentType,
                    navigation.moduleId,
                    navigation.reviewCount,
                    navigation.isFinishedEntity,
                    navigation.isFeedbackAvailable,
                    navigation.isFeedbackCommentAvailable,
                    navigation.isAnotherUserFeedbackAvailable,
                    navigation.isNewReview,
                )
                forward(EditReviewScreen::class.java, arguments)
            }
            is ToReviewListScreen -> {
                // ReviewListArguments takes itemId, then moduleId, then contentType, the same
                // order as the fields of ToReviewListScreen.
                val arguments = ReviewListArguments(
                    navigation.itemId,
                    navigation.moduleId,
                    navigation.contentType,
                    navigation.reviewCount,
                    navigation.isFinishedEntity,
                    navigation.isFeedbackAvailable,
                    navigation.isFeedbackCommentAvailable,
                    navigation.isAnotherUserFeedbackAvailable
                )
                forward(ReviewListScreen::class.java, arguments)
            }
            is ToOldReviewListScreen -> {
                // Reuses AssessmentsAndReviewsScreen with only the item id and two flags, just as
                // startAssessmentsAndReviewsScreen does.
                val arguments = AssessmentsAndReviewsScreenArguments(
                    navigation.itemId,
                    navigation.isFinishedEntity,
                    navigation.isFeedbackAvailable
                )
                forward(AssessmentsAndReviewsScreen::class.java, arguments)
            }
            is ToCommentScreen -> {
                // No comment id is passed, so the comments screen opens for the content type and
                // id alone.
                val arguments = CommentsArguments(
                    navigation.contentType,
                    navigation.id
                )
                forward(ProgramCommentsScreen::class.java, arguments)
            }
            is ToLearningItemsSearchScreen -> {
                forward(
                    LearningItemsSearchScreen::class.java,
                    LearningItemsSearchScreen.Arguments(
                        navigation.moduleId
                    )
                )
            }
            else -> super.navigate(navigation)
        }
    }

    /**
     * Goes back to the screen marked "track". That mark is set only when trajectory details is
     * opened, by start or by the ToTrajectoryDetailsScreen branch of navigate.
     */
    fun backToTrack() {
        back(MARK_TRACK)
    }

    /**
     * Returns null, so this router supplies no ScreenRouterState of its own.
     */
    override fun createState(): ScreenRouterState? = null

    /**
     * Holds the LegacyNavigation types that navigate dispatches on, the factory functions that
     * build them, and the mark names passed to addMarkToCurrentScreen and back.
     */
    companion object {
        class ToTrajectoryDetailsScreen(val moduleId: Int, val id: Int) : LegacyNavigation()

        class ToProgramScreen(
            val id: Int,
            val materialId: Int?,
            val parentId: Int?,
            val analyticData: LearningProgramsAnalyitcService.AnalyticData?,
            val replace: Boolean,
        ) : LegacyNavigation()

        class ToLearningItemsFilterScreen(val filter: FilterController<UnionFilter>) : LegacyNavigation()
        /**
         * Carries a list of filter options. navigate has no branch for this type, so BaseRouter
         * handles it.
         */
        class BackToLearningItemsScreen(val filters: List<FilterOption>) : LegacyNavigation()
        class ToLearningItemsMoreScreen(val moduleId: Int, val categoryId: Int) : LegacyNavigation()
        class ToMoreAboutScreen(val moduleId: Int, val id: Int, val contentType: String) :
            LegacyNavigation()

        class ToEditReviewScreen(
            val rating: Float,
            val entityId: Int,
            val contentType: String,
            val moduleId: Int,
            val reviewCount: Int,
            val isFinishedEntity: Boolean,
            val isFeedbackAvailable: Boolean,
            val isFeedbackCommentAvailable: Boolean,
            val isAnotherUserFeedbackAvailable: Boolean,
            val isNewReview: Boolean,
        ) : LegacyNavigation()

        class ToReviewListScreen(
            val itemId: Int,
            val moduleId: Int,
            val contentType: String,
            val reviewCount: Int,
            val isFinishedEntity: Boolean,
            val isFeedbackAvailable: Boolean,
            val isFeedbackCommentAvailable: Boolean,
            val isAnotherUserFeedbackAvailable: Boolean,
        ) : LegacyNavigation()

        class ToOldReviewListScreen(
            val itemId: Int,
            val isFinishedEntity: Boolean,
            val isFeedbackAvailable: Boolean,
        ) : LegacyNavigation()

        class ToCommentScreen(val contentType: String, val id: Int) : LegacyNavigation()

        class ToLearningItemsSearchScreen(val moduleId: Int) : LegacyNavigation()

        /**
         * The trackId parameter becomes the id field of the navigation object.
         */
        fun toTrajecotryScreen(moduleId: Int, trackId: Int) =
            ToTrajectoryDetailsScreen(moduleId, trackId)

        /**
         * Only programId is required. trackId becomes parentId, and replace defaults to false, so
         * details are pushed unless the caller asks to replace.
         */
        fun toProgramScreen(
            programId: Int,
            materialId: Int? = null,
            trackId: Int? = null,
            analyticData: LearningProgramsAnalyitcService.AnalyticData? = null,
            replace: Boolean = false,
        ) =
            ToProgramScreen(programId, materialId, trackId, analyticData, replace)

        fun toLearningItemsFilterScreen(filter: FilterController<UnionFilter>) =
            ToLearningItemsFilterScreen(filter)

        fun toLearningItemsMoreScreen(moduleId: Int, categoryId: Int) =
            ToLearningItemsMoreScreen(moduleId, categoryId)

        fun toMoreAboutScreen(moduleId: Int, id: Int, contentType: String) =
            ToMoreAboutScreen(moduleId, id, contentType)

        fun backToLearningItems(arguments: List<FilterOption>) = BackToLearningItemsScreen(arguments)

        /**
         * materialId becomes the entityId of the navigation object; every other value keeps its
         * name and position.
         */
        fun toEditReviewScreen(
            rating: Float,
            materialId: Int,
            contentType: String,
            moduleId: Int,
            reviewCount: Int,
            isFinishedEntity: Boolean,
            isFeedbackAvailable: Boolean,
            isFeedbackCommentAvailable: Boolean,
            isAnotherUserFeedbackAvailable: Boolean,
            isNewReview: Boolean,
        ) =
            ToEditReviewScreen(
                rating,
                materialId,
                contentType,
                moduleId,
                reviewCount,
                isFinishedEntity,
                isFeedbackAvailable,
                isFeedbackCommentAvailable,
                isAnotherUserFeedbackAvailable,
                isNewReview,
            )

        fun toReviewListScreen(
            itemId: Int,
            moduleId: Int,
            contentType: String,
            reviewCount: Int,
            isFinishedEntity: Boolean,
            isFeedbackAvailable: Boolean,
            isFeedbackCommentAvailable: Boolean,
            isAnotherUserFeedbackAvailable: Boolean,
        ) =
            ToReviewListScreen(
                itemId,
                moduleId,
                contentType,
                reviewCount,
                isFinishedEntity,
                isFeedbackAvailable,
                isFeedbackCommentAvailable,
                isAnotherUserFeedbackAvailable,
            )

        fun toOldReviewListScreen(
            itemId: Int,
            isFinishedEntity: Boolean,
            isFeedbackAvailable: Boolean,
        ) =
            ToOldReviewListScreen(itemId, isFinishedEntity, isFeedbackAvailable)

        fun toCommentScreen(contentType: String, id: Int) =
            ToCommentScreen(contentType, id)

        fun toLearningItemsSearchScreen(moduleId: Int) =
            ToLearningItemsSearchScreen(moduleId)

        /**
         * MARK_TRACK is set on trajectory details and LEARNING_PROGRAM on program details. back
         * and router.back take these same strings to find the screen to return to.
         */
        const val MARK_TRACK = "track"
        const val LEARNING_PROGRAM = "learning_program"
        const val LIST_INTERACTIONS = "list_interactions"
    }
}
