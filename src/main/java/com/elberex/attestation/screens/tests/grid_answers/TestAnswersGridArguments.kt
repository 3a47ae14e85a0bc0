package com.elberex.attestation.screens.tests.grid_answers

import com.elberex.screens.ScreenArguments

/** The results of test [id]: of the best attempt when [best], else of the last one. */
class TestAnswersGridArguments(val id: Int, val best: Boolean) : ScreenArguments
