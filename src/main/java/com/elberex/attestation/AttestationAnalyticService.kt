/*
 * Sends the analytics actions of the attestation and competency tests. Each method passes one
 * fixed action name to the injected AnalyticManager, and that string, not the method name, is what
 * gets recorded.
 */
package com.elberex.attestation

import com.elberex.core.services.analytics.AnalyticManager
import javax.inject.Inject
import javax.inject.Singleton

/** The analytics actions of the attestation and competencies modules. */
@Singleton
class AttestationAnalyticService @Inject constructor(private val tracker: AnalyticManager) {
    fun sendTestLoadNoQuestionsOrAnswersEvent() = tracker.sendAction("attestation_test_no_questions")
    fun sendProfTestEmptyQuestionsOrAnswersEvent() = tracker.sendAction("competencies_test_no_answers")
    fun sendTestStartEvent() = tracker.sendAction("attestation_test_start")
    fun sendTestFinishEvent() = tracker.sendAction("attestation_test_finish")
}
