package com.elberex.tasks.data.api.response

/** The body of POST tasks/{id}/answers; [attemptId] names the answer being reworked. */
class AnswersPostDto(
    val attemptId: Int?,
    val answers: List<AnswerPostDto>,
    val geolocation: GeoLocationPostDto?,
)
