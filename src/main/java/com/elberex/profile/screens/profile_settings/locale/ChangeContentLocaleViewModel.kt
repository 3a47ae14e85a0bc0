/*
 * Switches the content language, first asking the user to delete existing downloads if there are
 * any. setLocale ends with CancellationException when the chosen locale is already active or when
 * the user declines the dialog. Otherwise it stores the locale, reloads content with a profile
 * update, and then sends an analytics event. getLocales numbers each content locale by its list
 * position.
 */
package com.elberex.profile.screens.profile_settings.locale

import com.elberex.authorization.usecase.GetContentUseCase
import com.elberex.core.dialogs.RemoveAllContentDialog
import com.elberex.core.services.LocaleInteractor
import com.elberex.core.usecase.GetDownloadsUseCase
import com.elberex.core.usecase.RemoveDownloadsUseCase
import com.elberex.profile.ProfileAnalyticService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext

class ChangeContentLocaleViewModel(
    private val localeRepository: LocaleInteractor,
    private val getDownloadsUseCase: GetDownloadsUseCase,
    private val removeDownloadsUseCase: RemoveDownloadsUseCase,
    private val getContentUseCase: GetContentUseCase,
    private val analyticService: ProfileAnalyticService
) : ChangeLocaleViewModel() {

    override suspend fun getLocales(): List<LocaleItem> {
        return localeRepository.getContentLocales().mapIndexed { index, locale -> LocaleItem(index, locale) }
    }

    override suspend fun setLocale(item: LocaleItem) {
        if (localeRepository.getContentLanguage() == item.locale) {
            // Picking the current locale ends as a cancellation, so nothing is stored or reloaded.
            throw CancellationException()
        } else {

            val downloads = withContext(Dispatchers.IO + Job()) {
                getDownloadsUseCase.execute(Unit)
            }

            // Completed with the user's choice when downloaded content has to be removed first
            val deferred = CompletableDeferred<Boolean>()
            if (downloads.isNotEmpty()) {

                // Adds up download sizes and counts a missing downloadable as 0, so sizes 10, null
                // and 5 give 15.
                val size = downloads.map { it.downloadable?.size ?: 0L }.reduceOrNull { acc, l -> acc + l } ?: 0L

                // Confirming deletes the downloads together with their files before the deferred
                // is completed with true.
                val description = RemoveAllContentDialog(size) { dialog ->
                    if (dialog) {
                        removeDownloadsUseCase.execute(downloads, removeFiles = true)
                        deferred.complete(true)
                    } else {
                        deferred.complete(false)
                    }
                }
                dialog(description)
            } else {
                deferred.complete(true)
            }
            // Suspends until either the dialog callback or the no-downloads branch completes the
            // deferred, so the locale stays unchanged until the user answers.
            if (!deferred.await()) {
                throw CancellationException()
            }
            localeRepository.setContentLocale(item.locale)
            // The empty collect() drains the whole flow, so the content reload finishes before the
            // analytics event is sent.
            getContentUseCase.execute(GetContentUseCase.Arguments(updateProfile = true)).collect()

            analyticService.sendSettingsChangeLanguageContentEvent()
        }
    }
}
