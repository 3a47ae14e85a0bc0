/*
 * Wraps AnalyticManager with one method per tasks event, each sending a fixed action name; being a
 * singleton, a single instance is injected everywhere.
 */
package com.elberex.tasks.services

import com.elberex.core.services.analytics.AnalyticManager
import javax.inject.Inject
import javax.inject.Singleton

/** The analytics actions of the tasks module. */
@Singleton
class TasksAnalyticService @Inject constructor(private val tracker: AnalyticManager) {
    /**
     * Changing an action string sends a different event name, so it no longer adds to the old
     * event's counts.
     */
    fun sendTaskDetailsOpenEvent() = tracker.sendAction("tasks_task_open")
    fun sendTaskDownloaded() = tracker.sendAction("tasks_task_downloaded")
    fun sendTaskAnswered() = tracker.sendAction("tasks_task_answered")
    fun sendAnswerSendEvent() = tracker.sendAction("tasks_answer_send_btn")
    fun sendSupportClickEvent() = tracker.sendAction("tasks_support_btn")
    fun sendTaskAddToFavoriteAction() = tracker.sendAction("tasks_favorite_btn")
    fun sendScanOpenClickEvent() = tracker.sendAction("tasks_scan_open_btn")
    fun sendScanSuccessEvent() = tracker.sendAction("tasks_scan_success")
    fun sendShareClick() = tracker.sendAction("tasks_share_btn")
    fun sendRunTaskAgainEvent() = tracker.sendAction("tasks_run_again_btn")
    fun sendTasksExpiredLimitOpenEvent() = tracker.sendAction("tasks_limit_reached_open")
    /**
     * Continuing and restarting a draft are tracked as separate actions.
     */
    fun sendActionClickOnContinueBtn() = tracker.sendAction("tasks_draft_continue_btn")
    fun sendActionClickOnRestartBtn() = tracker.sendAction("tasks_draft_restart_btn")
}
