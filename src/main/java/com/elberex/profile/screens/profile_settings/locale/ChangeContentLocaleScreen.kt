/*
 * Reuses the shared locale choice screen with its own view model, created lazily by viewModels().
 * It sets the toolbar title after the base screen's onCreate has run.
 */
package com.elberex.profile.screens.profile_settings.locale

import com.elberex.core.view.ElberexToolbar
import com.elberex.profile.R

/** The choice of the content language; the downloaded content may be removed first. */
class ChangeContentLocaleScreen : ChangeLocaleScreen() {
    override val viewModel: ChangeContentLocaleViewModel by viewModels()

    override fun onCreate() {
        super.onCreate()
        root.findViewById<ElberexToolbar>(R.id.toolbar).setTitle(R.string.profile_content_language_text)
    }
}
