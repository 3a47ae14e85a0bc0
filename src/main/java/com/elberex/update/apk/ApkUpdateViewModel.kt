/*
 * Drives the APK update screen. request fetches the available update into a state flow, and
 * onUpdateClick downloads that file and reports the result. A listener object carries download
 * progress into the state, and each of its callbacks applies an edit to the same flow. The file
 * path and any errors go out through their own flows. request must succeed before onUpdateClick,
 * because the click reads link and size from the current state.
 */
package com.elberex.update.apk

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.edit
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import com.elberex.update_common.data.UpdateState
import com.elberex.update_common.usecase.GetUpdateUseCase
import com.elberex.update_common.viewmodel.UpdateViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

class ApkUpdateViewModel(
    private val getUpdate: GetUpdateUseCase,
    private val download: DownloadUseCase
) : UpdateViewModel() {

    /**
     * The concrete Apk type lets this class read link and size; outside code sees only a
     * SharedFlow of UpdateState.
     */
    private val updateStateFlow: MutableStateFlow<UpdateState.Apk> = MutableStateFlow(UpdateState.Apk())
    override val updateState: SharedFlow<UpdateState> = updateStateFlow
    override val openLink: MutableStateFlow<String?> = MutableStateFlow(null)
    override val error: MutableStateFlow<Throwable?> = MutableStateFlow(null)

    override fun request() {
        getUpdate.invoke(Unit)
            .onSuccess {
                updateStateFlow.edit {
                    // Positional copy: url and size fill the first two parameters of
                    // UpdateState.Apk, and its other fields are kept.
                    copy(
                        it.url,
                        it.size
                    )
                }
            }.onFailure {
                it.printStackTrace()
                // Every failure, whatever its cause, is shown as a no-network message.
                message(CommonMessage.NoNetworkError())
            }
    }

    private val progressListener = object : ProgressListener {

        override fun onQueued(downloadable: Downloadable) {}

        override fun onStart(downloadable: Downloadable) {
            updateStateFlow.edit(::progressStartEdit)
        }

        override fun onComplete(downloadable: Downloadable) {
            updateStateFlow.edit(::progressCompleteEdit)
        }

        override fun onStop(downloadable: Downloadable) {
            updateStateFlow.edit(::progressStopEdit)
        }

        override fun onProgress(downloadable: Downloadable, progress: Int) {
            updateStateFlow.edit { progressProgressEdit(progress) }
        }

        override fun onError(downloadable: Downloadable, throwable: Throwable?) {
            updateStateFlow.edit(::progressErrorEdit)
            // A null throwable still applies progressErrorEdit but leaves error unchanged.
            throwable?.let {
                error.value = it
            }
        }

        override fun onRemove(downloadable: Downloadable) {}

    }

    override fun onUpdateClick() {
        download.invoke(
            DownloadUseCase.Arguments(
                ApiFile(updateStateFlow.value.link, updateStateFlow.value.size),
                progressListener
            )
        ).onSuccess {
            // A null result, which execute returns for null arguments, leaves openLink as it was.
            // Being a StateFlow, openLink also does not emit again when the same path is set
            // twice.
            it?.let {
                openLink.value = it
            }
        }.onFailure {
            error.value = it
        }
    }

}
