/*
 * Puts HTML text into a TextView with links routed through the app.
 */
package com.elberex.core.utils

import android.widget.TextView

/**
 * Shows an HTML text whose links open through the app (see core.app.OpenLinkAction).
 */
interface DeepLinkHandler {
    fun handle(textView: TextView, text: String)
}
