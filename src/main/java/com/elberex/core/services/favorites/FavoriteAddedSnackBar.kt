/*
 * Shows the "added to favorites" message as a side effect of construction; the object holds no
 * state.
 */
package com.elberex.core.services.favorites

import android.view.View
import com.elberex.core.R
import com.elberex.core.services.Notifier

/** Tells the user, on a snackbar over [view], that the item was added to the favorites. */
class FavoriteAddedSnackBar(view: View) {
    /**
     * Each instance that is created shows one message.
     */
    init {
        Notifier.notify(view, R.string.common_favorite_added_text, Notifier.Length.LONG)
    }

    companion object {
        /** Tells it, as the constructor does. */
        operator fun invoke(view: View): FavoriteAddedSnackBar = FavoriteAddedSnackBar(view)
    }
}
