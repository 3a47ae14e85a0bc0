package com.elberex.attestation.screens.competencies.competencies_answers

import com.elberex.screens.ScreenArguments

/** The answers to competency test [id], from question [position] on. */
class CompetenciesAnswersArguments(val id: Int, val position: Int) : ScreenArguments
