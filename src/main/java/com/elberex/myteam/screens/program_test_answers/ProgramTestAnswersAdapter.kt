package com.elberex.myteam.screens.program_test_answers

import com.elberex.myteam.screens.AnswerRowsAdapter

/** The questions of a member's test with their answers, right or wrong. */
class ProgramTestAnswersAdapter : AnswerRowsAdapter()
