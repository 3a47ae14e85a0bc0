/*
 * Gives two ways to tell the user that an item left the favorites. Constructing the class shows
 * the message at once through Notifier. The companion invoke only builds a Snackbar with the same
 * text and length, and leaves showing it to the caller.
 */
package com.elberex.core.services.favorites

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.elberex.core.R
import com.elberex.core.services.Notifier

/** Tells the user, on a snackbar over [view], that the item was removed from the favorites. */
class FavoriteRemovedSnackBar(view: View) {
    init {
        Notifier.notify(view, R.string.common_favorite_removed_text, Notifier.Length.LONG)
    }

    companion object {
        /** The snackbar that tells it, for the caller to show. */
        operator fun invoke(view: View): Snackbar = Snackbar.make(view, R.string.common_favorite_removed_text, Snackbar.LENGTH_LONG)
    }
}
