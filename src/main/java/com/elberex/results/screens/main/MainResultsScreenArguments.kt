package com.elberex.results.screens.main

import com.elberex.results.deeplinks.WebUrlConsts
import com.elberex.screens.ScreenArguments

/**
 * The tab to open first ([tab]: a path segment of [WebUrlConsts], null for the learning results)
 * and the learning results' [filter] of module [filterModuleId].
 */
class MainResultsScreenArguments(
    val tab: String?,
    val filter: WebUrlConsts.Filter = WebUrlConsts.Filter.None,
    val filterModuleId: Int? = null
) : ScreenArguments
