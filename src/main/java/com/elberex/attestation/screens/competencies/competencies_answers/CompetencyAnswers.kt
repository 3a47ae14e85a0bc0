package com.elberex.attestation.screens.competencies.competencies_answers

import com.elberex.certification.data.Question

/** A competency test's [name] and its questions as the user answered them. */
class CompetencyAnswers(val name: String?, val questions: List<Question<*>>)
