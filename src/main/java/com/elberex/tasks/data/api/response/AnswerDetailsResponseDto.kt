package com.elberex.tasks.data.api.response

/** GET tasks/answers/{id}: one submitted answer. */
class AnswerDetailsResponseDto(val answer: AnswerDetailsDto?)
