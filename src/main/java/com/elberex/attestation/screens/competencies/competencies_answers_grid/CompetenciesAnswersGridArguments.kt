package com.elberex.attestation.screens.competencies.competencies_answers_grid

import com.elberex.screens.ScreenArguments

/** The results of competency test [id]. */
class CompetenciesAnswersGridArguments(val id: Int) : ScreenArguments
