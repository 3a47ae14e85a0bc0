/*
 * Turns user actions, screen loads and content openings in the learning-programs feature into
 * analytics and timing calls on three injected services. Most methods send one fixed action name
 * to the AnalyticManager with no attributes. The content-start methods go through
 * sendContentAction, which builds "[id] name" attributes from an AnalyticData map, and they send a
 * trajectory action too when that map holds a track id. Timing comes in pairs:
 * startCategoriesLoadEvent with checkpointMaterialsLoadEvent on the TimeLogger, and start/stop
 * methods on the PerformanceManager. Each stop method builds the same Metric as its matching start
 * method, so callers pass the same className to both.
 */
package com.elberex.learningprograms.services

import android.util.Log
import com.elberex.core.lazyInject
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.analytics.Attribute
import com.elberex.core.services.analytics.Metric
import com.elberex.core.services.analytics.PerformanceManager
import com.elberex.core.services.repository.Source
import com.elberex.core.utils.TimeLogger
import java.io.Serializable
import javax.inject.Singleton

@Singleton
class LearningProgramsAnalyitcService {
    /**
     * Read through the lazyInject delegate rather than set in a constructor. Every action and
     * attribute in this class goes out through this tracker.
     */
    private val tracker: AnalyticManager by lazyInject()
    /**
     * Used only by startCategoriesLoadEvent and checkpointMaterialsLoadEvent, which both use the
     * TIME_LEARNING_PROGRAMS key.
     */
    private val timeLogger: TimeLogger by lazyInject()
    /**
     * Receives every start/stop Metric pair below. Each Metric is a className plus a fixed metric
     * name.
     */
    private val performanceManager: PerformanceManager by lazyInject()

    /**
     * Each parameterless send method forwards one fixed action name and no attributes, so the
     * string alone identifies the event.
     */
    fun sendModuleOpenEvent() {
        tracker.sendAction("lj_menu_btn")
    }

    fun sendSearchClickEvent() {
        tracker.sendAction("lj_search_btn")
    }

    fun sendTagClickEvent() {
        tracker.sendAction("lj_tag_btn")
    }

    fun sendTagCancelEvent() {
        tracker.sendAction("lj_tag_cancel_btn")
    }

    fun sendTagMoreClickEvent() {
        tracker.sendAction("lj_tag_more_btn")
    }

    fun sendSearchTagClickEvent() {
        tracker.sendAction("lj_search_tag_btn")
    }

    fun sendViewMoreClickEvent() {
        tracker.sendAction("lj_view_more_btn")
    }

    fun sendProgramOpenEvent() {
        tracker.sendAction("lj_program_open_btn")
    }

    /**
     * Unlike its neighbours, this action name uses the downloads_ prefix rather than lj_.
     */
    fun sendProgramDownloadImmediatelyEvent() {
        tracker.sendAction("downloads_download_first_btn")
    }

    fun sendProgramDownloadEvent() {
        tracker.sendAction("lj_download_btn")
    }

    fun sendProgramDeleteEvent() {
        tracker.sendAction("lj_delete_btn")
    }

    fun sendProgramDescriptionClickEvent() {
        tracker.sendAction("lj_description_btn")
    }

    fun sendAlertOpenUnavailableMaterialEvent() {
        tracker.sendAction("lj_material_open_unavailable_alert")
    }

    fun sendVideoOpenEvent() {
        tracker.sendAction("lj_video_open_btn")
    }

    fun sendVideoPlayClickEvent() {
        tracker.sendAction("lj_video_play_btn")
    }

    fun sendVideoQualityClickEvent() {
        tracker.sendAction("lj_video_quality_btn")
    }

    fun sendPdfOpenEvent() {
        tracker.sendAction("lj_pdf_open_btn")
    }

    fun sendDocumentOpenEvent() {
        tracker.sendAction("lj_document_open_btn")
    }

    fun sendLinkOpenEvent() {
        tracker.sendAction("lj_link_open_btn")
    }

    fun sendHtmlOpenEvent() {
        tracker.sendAction("lj_html_open_btn")
    }

    fun sendScormOpenEvent() {
        tracker.sendAction("lj_scorm_open_btn")
    }

    fun sendTestOpenEvent() {
        tracker.sendAction("lj_test_open_btn")
    }

    fun sendTestIsCheckedAlertEvent() {
        tracker.sendAction("lj_test_is_checked_alert")
    }

    fun sendTestDetailsClickEvent() {
        tracker.sendAction("lj_test_details_btn")
    }

    fun sendTestCloseEvent() {
        tracker.sendAction("lj_test_close_btn")
    }

    fun sendTestHardModeInterruptionEvent() {
        tracker.sendAction("lj_test_hard_mode_interruption")
    }

    fun sendLongreadOpenEvent() {
        tracker.sendAction("lj_longread_open_btn")
    }

    fun sendLongreadChangePageEvent() {
        tracker.sendAction("lj_longread_change_page_btn")
    }

    fun sendLongreadFinishedEvent() {
        tracker.sendAction("lj_longread_complete_btn")
    }

    fun sendLongreadCloseEvent() {
        tracker.sendAction("lj_longread_close_btn")
    }

    fun sendAssessmentsAndReviewsOpenEvent() {
        tracker.sendAction("lj_view_rating_btn")
    }

    fun sendFiltersChangeEvent() {
        tracker.sendAction("lj_filters_btn")
    }

    fun sendSortChangeEvent() {
        tracker.sendAction("lj_sort_btn")
    }

    fun sendNewRatingNoCommentEvent() {
        tracker.sendAction("lj_send_rating_no_comment_btn")
    }

    fun sendNewRatingWithCommentEvent() {
        tracker.sendAction("lj_send_rating_with_comment_btn")
    }

    fun sendChangeRatingEvent() {
        tracker.sendAction("lj_change_rating_btn")
    }

    fun sendUnsupportedMaterialTapEvent() {
        tracker.sendAction("lj_unsupported_open_btn")
    }

    fun sendLearningProgramAddToFavoriteAction() {
        tracker.sendAction("lj_add_to_favorite_btn")
    }

    /**
     * The four rate-app actions use the common_ prefix rather than lj_.
     */
    fun sendLikeAppYesBtnAction() {
        tracker.sendAction("common_rate_app_like_btn")
    }

    fun sendLikeAppNoBtnAction() {
        tracker.sendAction("common_rate_app_dislike_btn")
    }

    fun sendNotLikeAppToldBtnAction() {
        tracker.sendAction("common_rate_app_dislike_tell_us_btn")
    }

    fun sendNotLikeAppLaterBtnAction() {
        tracker.sendAction("common_rate_app_dislike_later_btn")
    }

    /**
     * Sends the same action name as the overload below, but without the content and parent
     * attributes.
     */
    fun sendGetScormWebLinkBtnInDialogAction() {
        tracker.sendAction("lj_scorm_window_link_btn")
    }

    fun sendGetScormWebLinkBtnInDialogAction(
            contentId: Int?,
            contentName: String?,
            parentId: Int?,
            parentName: String?,
    ) {
        // The id and name are joined as "[id] name": contentId 12 and contentName "Intro" give
        // "[12] Intro". A null id or name is printed as the text null, so both null gives "[null]
        // null".
        val contentNameParam = String.format("[%d] %s", contentId, contentName)
        val parentNameParam = String.format("[%d] %s", parentId, parentName)
        tracker.sendAction(
                "lj_scorm_window_link_btn",
                Attribute("content_name", contentNameParam),
                Attribute("parent_object_name", parentNameParam)
        )
    }

    /**
     * Plain variant of the string-link action; the overload further down adds content and parent
     * attributes.
     */
    fun sendGetScormWebLinkBtnAction() {
        tracker.sendAction("lj_scorm_string_link_btn")
    }

    fun sendLPEmptyQuestionsOrAnswersEvent() {
        tracker.sendAction("android_lp_test_no_questions")
    }

    fun sendLPLoadNoQuestionsEvent() {
        tracker.sendAction("android_lp_test_load_no_questions")
    }

    fun sendLPLoadNoSectionsEvent() {
        tracker.sendAction("android_lp_test_load_no_sections")
    }

    /**
     * The count is sent as its decimal string. This method and sendLPSectionRealCount differ only
     * in the action name.
     */
    fun sendLPSectionUpdateCount(source: String, type: String, count: Int) {
        tracker.sendAction(
                "android_lp_section_updated_at_request_count",
                Attribute(SOURCE, source),
                Attribute(TYPE, type),
                Attribute(COUNT, count.toString()),
        )
    }

    /**
     * Same SOURCE, TYPE and COUNT attributes as sendLPSectionUpdateCount, under a different action
     * name.
     */
    fun sendLPSectionRealCount(source: String, type: String, count: Int) {
        tracker.sendAction(
                "android_lp_section_real_count",
                Attribute(SOURCE, source),
                Attribute(TYPE, type),
                Attribute(COUNT, count.toString()),
        )
    }

    fun sendGetScormWebLinkBtnAction(
            contentId: Int?,
            contentName: String?,
            parentId: Int?,
            parentName: String?,
    ) {
        val contentNameParam = String.format("[%d] %s", contentId, contentName)
        val parentNameParam = String.format("[%d] %s", parentId, parentName)
        tracker.sendAction(
                "lj_scorm_string_link_btn",
                Attribute("content_name", contentNameParam),
                Attribute("parent_object_name", parentNameParam)
        )
    }

    /**
     * Starts the timer that checkpointMaterialsLoadEvent reads, so it should be called first under
     * the same key.
     */
    fun startCategoriesLoadEvent() {
        timeLogger.startEvent(TIME_LEARNING_PROGRAMS)
    }

    fun checkpointMaterialsLoadEvent(source: String) {
        // The checkpoint result only goes to Logcat as milliseconds. It is never passed to the
        // tracker.
        val result = timeLogger.checkPointEvent(TIME_LEARNING_PROGRAMS)
        Log.d("TIME LOGGER", "Load materials from $source: $result ms")
    }

    /**
     * Every content-start method follows this pattern. It always sends started_learning_content
     * with its content type, then sends a trajectory action only when the map is present and holds
     * TRACK_ID.
     */
    fun sendVideoStartLearnEvent(contentId: Int?,
                                 contentName: String?,
                                 analyticData: AnalyticData?) {
        sendContentAction(contentId, contentName, VIDEO, analyticData)

        // contains checks only that the key is present, so a TRACK_ID entry with any value sends
        // the trajectory action.
        if (analyticData !== null && analyticData.contains(TRACK_ID)) {
            tracker.sendAction("lm_trajectory_lj_video_open_btn")
        }
    }

    fun sendVideoStartLearnInteractionEvent(contentId: Int?,
                                            contentName: String?,
                                            analyticData: AnalyticData?) {
        sendContentAction(contentId, contentName, VIDEO_INTERACTION, analyticData)

        if (analyticData !== null && analyticData.contains(TRACK_ID)) {
            tracker.sendAction("lm_trajectory_lj_video_interaction_open_btn")
        }
    }

    fun sendDocumentStartEvent(contentId: Int?,
                               contentName: String,
                               analyticData: AnalyticData?) {
        sendContentAction(contentId, contentName, DOCUMENT, analyticData)

        if (analyticData !== null && analyticData.contains(TRACK_ID)) {
            tracker.sendAction("lm_trajectory_lj_scorm_open_btn")
        }
    }

    fun sendPdfStartEvent(contentId: Int?,
                          contentName: String,
                          analyticData: AnalyticData?) {
        sendContentAction(contentId, contentName, PDF, analyticData)

        if (analyticData !== null && analyticData.contains(TRACK_ID)) {
            tracker.sendAction("lm_trajectory_lj_pdf_open_btn")
        }
    }

    fun sendLinkStartEvent(contentId: Int?,
                           contentName: String?,
                           analyticData: AnalyticData?) {
        sendContentAction(contentId, contentName, LINK, analyticData)

        if (analyticData !== null && analyticData.contains(TRACK_ID)) {
            tracker.sendAction("lm_trajectory_lj_link_open_btn")
        }
    }

    fun sendScormStartEvent(contentId: Int?,
                            contentName: String?,
                            analyticData: AnalyticData?) {
        sendContentAction(contentId, contentName, SCORM, analyticData)

        if (analyticData !== null && analyticData.contains(TRACK_ID)) {
            tracker.sendAction("lm_trajectory_lj_scorm_open_btn")
        }
    }

    fun sendHtmlStartEvent(contentId: Int?,
                           contentName: String?,
                           analyticData: AnalyticData?) {
        sendContentAction(contentId, contentName, HTML, analyticData)

        if (analyticData !== null && analyticData.contains(TRACK_ID)) {
            tracker.sendAction("lm_trajectory_lj_html_open_btn")
        }
    }

    fun sendTestStartEvent(contentId: Int?,
                           contentName: String?,
                           analyticData: AnalyticData?) {
        sendContentAction(contentId, contentName, TEST, analyticData)

        if (analyticData !== null && analyticData.contains(TRACK_ID)) {
            tracker.sendAction("lm_trajectory_lj_test_open_btn")
        }
    }

    fun sendLongreadStartEvent(contentId: Int?,
                               contentName: String?,
                               analyticData: AnalyticData?) {
        sendContentAction(contentId, contentName, LONGREAD, analyticData)

        if (analyticData !== null && analyticData.contains(TRACK_ID)) {
            tracker.sendAction("lm_trajectory_lj_longread_open_btn")
        }
    }

    fun sendUnsupportedMaterialClickEvent(contentId: Int?,
                                          contentName: String,
                                          analyticData: AnalyticData?) {
        sendContentAction(contentId, contentName, UNSUPPORTED, analyticData)

        if (analyticData !== null && analyticData.contains(TRACK_ID)) {
            tracker.sendAction("lm_trajectory_lj_unsupported_open_btn")
        }
    }

    /**
     * Builds the four attributes of started_learning_content. The content id and name come from
     * the arguments; the program and track come from analyticData.
     */
    private fun sendContentAction(contentId: Int?,
                                  contentName: String?,
                                  type: String,
                                  analyticData: AnalyticData?) {
        // contentId 7 with name "Safety" gives "[7] Safety"; the id is formatted with %d, so it
        // must be an integer or null.
        val contentNameParam = String.format("[%d] %s", contentId, contentName)
        // Both stay empty strings when analyticData is null or lacks the matching id key, and they
        // are still sent as attributes.
        var trackNameParam = ""
        var programNameParam = ""

        if (analyticData != null) {
            // AnalyticData.get returns the value's toString, so an Int id 5 becomes "5", and it is
            // formatted with %s. With PROGRAM_NAME "Basics" this gives "[5] Basics"; with no name
            // it gives "[5] null".
            val parentId = analyticData[PROGRAM_ID]
            if (parentId != null) {
                programNameParam = String.format(
                        "[%s] %s",
                        parentId,
                        analyticData[PROGRAM_NAME]
                )
            }
        }

        // Same rule for the track: the name is only filled when TRACK_ID is present, and a missing
        // TRACK_NAME prints as null.
        if (analyticData != null) {
            val trackId = analyticData[TRACK_ID]
            if (trackId != null) {
                trackNameParam = String.format("[%s] %s", trackId, analyticData[TRACK_NAME])
            }
        }
        // All four attributes are always sent, even when some of them are empty strings.
        tracker.sendAction(
                "started_learning_content",
                Attribute("content_name", contentNameParam),
                Attribute("parent_object_name", programNameParam),
                Attribute("content_type", type),
                Attribute("trajectory_name", trackNameParam)
        )
    }

    /**
     * The action name embeds both arguments: from "db" and error "timeout" give
     * "lj_sync_err_db_timeout". The attribute key is the from value itself.
     */
    fun sendErrorGetDataCompoundRepository(from: String, error: String) {
        tracker.sendAction("${ERROR_GET_DATA_COMPOUND_REPOSITORY}_${from}_$error", Attribute(from, error))
    }

    /**
     * Unlike the sync error, the action name is fixed here and the error text travels only in the
     * ERROR_STRING attribute.
     */
    fun sendErrorLoadingPrograms(error: String) {
        tracker.sendAction(ERROR_LOADING_PROGRAMS, Attribute(ERROR_STRING, error))
    }

    fun sendOpenCommentsEvent() {
        tracker.sendAction("lj_view_comments_btn")
    }

    fun sendSendCommentEvent() {
        tracker.sendAction("lj_send_comment_btn")
    }

    /**
     * The load_content, first_load and second_load pairs each pair a start call with a stop call
     * on a Metric built from the same className and metric name.
     */
    fun startLoadContentScreenEvent(className: String) {
        performanceManager.startEvent(Metric(className, "load_content"))
    }

    fun stopLoadContentScreenEvent(className: String) {
        performanceManager.stopEvent(Metric(className, "load_content"))
    }

    fun startFirstLoadScreenEvent(className: String) {
        performanceManager.startEvent(Metric(className, "first_load"))
    }

    /**
     * Only first_load stops with an extra pair, which records where the data came from as a string
     * from getPerformanceSource.
     */
    fun stopFirstLoadScreenEvent(className: String, source: Source) {
        performanceManager.stopEvent(
                Metric(className, "first_load"),
                "first_load" to getPerformanceSource(source)
        )
    }

    fun startSecondLoadScreenEvent(className: String) {
        performanceManager.startEvent(Metric(className, "second_load"))
    }

    fun stopSecondLoadScreenEvent(className: String) {
        performanceManager.stopEvent(Metric(className, "second_load"))
    }

    /**
     * Maps the three known sources to lowercase names and returns an empty string for any other
     * Source value.
     */
    private fun getPerformanceSource(source: Source): String {
        return when (source) {
            Source.CACHE -> "cache"
            Source.NETWORK -> "network"
            Source.DATABASE -> "database"
            else -> ""
        }
    }

    fun sendMaterialTestFileAdded() {
        tracker.sendAction("tests_attach_file_btn")
    }

    fun sendMaterialTestFileShowed() {
        tracker.sendAction("lj_test_details_file_btn")
    }

    fun sendShareClick() {
        tracker.sendAction("lj_program_share_btn")
    }

    /**
     * The material id and message go both into the action name and into attributes: id 42 with
     * message "x" gives action "lj_mat_stat_e_42_x".
     */
    fun sendMaterialStatError(materialId: Int, message: String) {
        tracker.sendAction("lj_mat_stat_e_${materialId}_$message", Attribute("material_id", materialId.toString()), Attribute("error", message))
    }

    fun sendTrackOpenEvent() {
        tracker.sendAction("lm_trajectory_open_btn")
    }

    fun sendTrackDescriptionEvent() {
        tracker.sendAction("lm_trajectory_description_btn")
    }

    fun sendTrackOpenLockedEvent() {
        tracker.sendAction("lm_element_open_unavailable_alert")
    }

    fun sendTrackOpenProgramEvent() {
        tracker.sendAction("lm_trajectory_lj_open_btn")
    }

    fun sendTrackRatingOpenEvent() {
        tracker.sendAction("lm_trajectory_view_rating_btn")
    }

    fun sendTrackRatingSendEvent() {
        tracker.sendAction("lm_trajectory_send_rating_no_comment_btn")
    }

    fun sendTrackRatingSendCommentEvent() {
        tracker.sendAction("lm_trajectory_rating_with_comment_btn")
    }

    fun sendTrackRatingEditEvent() {
        tracker.sendAction("lm_trajectory_change_rating_btn")
    }

    fun sendTrackCommentsOpenEvent() {
        tracker.sendAction("lm_trajectory_view_comments_btn")
    }

    fun sendTrackCommentsSendEvent() {
        tracker.sendAction("lm_trajectory_send_comment_btn")
    }

    /**
     * The trajectory preloading metrics follow the same start/stop pairing rule as the screen load
     * metrics above.
     */
    fun startTrackFirstLoading(className: String) {
        performanceManager.startEvent(Metric(className, "trajectory_first_preloading_time"))
    }

    fun stopTrackFirstLoading(className: String) {
        performanceManager.stopEvent(Metric(className, "trajectory_first_preloading_time"))
    }

    fun startTrackSecondLoading(className: String) {
        performanceManager.startEvent(Metric(className, "trajectory_other_preloading_time"))
    }

    fun stopTrackSecondLoading(className: String) {
        performanceManager.stopEvent(Metric(className, "trajectory_other_preloading_time"))
    }

    /**
     * The first group of constants is passed as the content_type attribute by the content-start
     * methods. The rest are timer, map or attribute keys.
     */
    companion object ContentType {
        const val VIDEO = "lj_video"
        const val VIDEO_INTERACTION = "lj_video_interaction"
        const val DOCUMENT = "lj_document"
        const val PDF = "lj_pdf"
        const val LINK = "lj_link"
        const val SCORM = "lj_scorm"
        const val HTML = "lj_html"
        const val TEST = "lj_test"
        const val LONGREAD = "lj_longread"
        const val UNSUPPORTED = "lj_unsupported"

        //LJ params
        const val TIME_LEARNING_PROGRAMS = "lj"
        // LJ content params
        const val PROGRAM_ID = "program_id"
        /**
         * Read only together with PROGRAM_ID; it is formatted after the id in the
         * parent_object_name attribute.
         */
        const val PROGRAM_NAME = "program_name"
        /**
         * This key both triggers the lm_trajectory actions and starts the trajectory_name
         * attribute.
         */
        const val TRACK_ID = "track_id"
        const val TRACK_NAME = "track_name"

        // LJ Error params
        const val ERROR_GET_DATA_COMPOUND_REPOSITORY = "lj_sync_err"
        /**
         * Used as the whole action name, unlike ERROR_GET_DATA_COMPOUND_REPOSITORY, which is only
         * a prefix.
         */
        const val ERROR_LOADING_PROGRAMS = "lj_send_error_loading_programs"
        const val ERROR_STRING = "error_string"

        // Track material params
        const val SOURCE = "lj_source"
        /**
         * Attribute keys shared by sendLPSectionUpdateCount and sendLPSectionRealCount.
         */
        const val TYPE = "lj_type"
        const val COUNT = "lj_count"
    }

    // For generic params
    class AnalyticData : Serializable {
        /**
         * Holds arbitrary values. The class is Serializable, so serializing it works only if every
         * stored value is serializable too.
         */
        val data: MutableMap<String, Any>

        constructor(map: Map<String, Any>) {
            // toMutableMap copies the map, so later changes to the caller's map do not reach this
            // instance.
            this.data = map.toMutableMap()
        }

        constructor() : this(map = mutableMapOf())

        /**
         * Built from pairs; when two pairs share a key, the later pair's value is kept.
         */
        constructor(vararg items: Pair<String, Any>) : this(map = mutableMapOf(*items))

        /**
         * Returns null for a missing key; otherwise returns the stored value's toString, so
         * callers always get strings.
         */
        operator fun get(key: String) = data[key]?.toString()

        /**
         * True when the key is present, whatever its value. It backs the contains checks and the
         * in operator.
         */
        operator fun contains(key: String) = data.containsKey(key)
    }
}
