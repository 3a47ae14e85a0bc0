package com.elberex.myteam.screens.report_progress_learning

import com.elberex.myteam.services.dtos.ProgressReportDto
import com.elberex.screens.ScreenArguments

/** One page of the progress report. */
class ReportPageArguments(val page: ProgressReportDto.Page) : ScreenArguments
