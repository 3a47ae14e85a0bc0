package com.elberex.myteam.screens.report_progress_learning

import com.elberex.screens.ScreenArguments

/** The progress report of the team of [managerId]; null: the caller's own team. */
class ReportProgressLearningArguments(val managerId: Int?) : ScreenArguments
