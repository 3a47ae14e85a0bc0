/*
 * Sends my team module events to the analytics manager. Most action names are fixed, while filter
 * and search clicks build theirs from the module or content type.
 */
package com.elberex.core.services.analytics

import javax.inject.Inject
import javax.inject.Singleton

/** The analytics actions of the my team module. */
@Singleton
class MyTeamAnalyticService @Inject constructor(private val tracker: AnalyticManager) {

    /**
     * Opening task details and pressing its user and file buttons are three separate actions.
     */
    fun sendTaskDetailsOpenEvent() = tracker.sendAction("myteam_task_details_open")

    fun sendTaskDetailsUserStatOpenEvent() = tracker.sendAction("myteam_task_details_user_btn")

    fun sendTaskDetailsFileOpenEvent() = tracker.sendAction("myteam_task_details_file_btn")

    fun sendEmployeeTrackDetails() = tracker.sendAction("myteam_employee_track_details_open")

    /** The filter of a material list of the module type [moduleType] was opened. */
    fun sendFilterClick(moduleType: String) = tracker.sendAction("myteam_materials_${moduleType}_filter_btn")

    /** The search of a material list of the content type [contentType] was opened. */
    fun sendSearchClick(contentType: String) = tracker.sendAction("myteam_materials_${contentType}_search_btn")

    /**
     * Each material kind has its own fixed action. By contrast, sendFilterClick("tests") builds
     * myteam_materials_tests_filter_btn from its argument.
     */
    fun sendMaterialListMaterialInterviewClickEvent() = tracker.sendAction("myteam_materials_interview_btn")

    fun sendMaterialListMaterialLearningTrackClickEvent() = tracker.sendAction("myteam_materials_track_btn")

    fun sendMaterialListMaterialEventClickEvent() = tracker.sendAction("myteam_materials_event_btn")

    fun sendMaterialListMaterialTestClickEvent() = tracker.sendAction("myteam_materials_test_btn")

    fun sendMaterialListMaterialLearningProgramClickEvent() = tracker.sendAction("myteam_materials_program_btn")
}
