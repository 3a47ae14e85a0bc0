package com.elberex.core.screens.presentation.html

import com.elberex.core.screens.presentation.PresentationArguments

/**
 * An HTML package to show; [onLoaded] is called once its page has loaded; [status] "download"
 * opens the downloaded copy.
 */
class HtmlArguments(
    override val url: String,
    override val title: String,
    val onLoaded: () -> Unit,
    val status: String?
) : PresentationArguments
