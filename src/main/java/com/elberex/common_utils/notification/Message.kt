/*
 * Text and Resource are open, so callers may subclass them.
 */
package com.elberex.common_utils.notification

import androidx.annotation.StringRes

/**
 * A short message for the user (a snackbar): a ready text or a string resource.
 */
sealed class Message {
    open class Text(val string: String) : Message()

    open class Resource(@StringRes val stringId: Int) : Message()
}
