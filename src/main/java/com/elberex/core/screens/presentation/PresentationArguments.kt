/*
 * Url and title that every presentation screen needs, read by the view for its title and by the
 * presenter to open the content.
 */
package com.elberex.core.screens.presentation

import com.elberex.screens.ScreenArguments

/** The content a presentation screen opens: its [url] (of the package on the content host) and [title]. */
interface PresentationArguments : ScreenArguments {
    val url: String
    val title: String
}
