/*
 * Loads one entity's certificates through CertificatesRepository and downloads a chosen
 * certificate's image through DownloadUseCase, publishing both on flows. requestCertificateById
 * does nothing until request has produced a Success, because it looks the id up in the loaded
 * list. The certificate state starts at Loading. Image results go to a shared flow that replays
 * the last one, so a collector that joins late still receives it.
 */
package com.elberex.core.screens.certificates.certificate.viewmodel

import androidx.lifecycle.viewModelScope
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.data.Certificate
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.screens.certificates.CertificatesApiService
import com.elberex.core.screens.certificates.certificate.data.CertificatesRepository
import com.elberex.core.screens.certificates.certificate.usecase.DownloadUseCase
import com.elberex.core.services.network.NetworkStateProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The certificates of one entity ([certificateFlow]) and the image of the one shown
 * ([certificateImageFlow]), downloaded to the device.
 */
class CertificateViewModel @Inject constructor(
    api: CertificatesApiService,
    provider: CertificateProvider,
    networkStateProvider: NetworkStateProvider
) : ElberexViewModel() {

    /**
     * Loading comes before any outcome; an entity without certificates ends as Error, not as an
     * empty Success.
     */
    sealed class Result {
        object Loading : Result()
        class Success(val certificate: Certificate) : Result()
        class Error(val throwable: Throwable) : Result()
    }

    sealed class ImageResult {
        /** The image of certificate [certificateId] is the file at [file]. */
        class Success(val file: String, val certificateId: Int) : ImageResult()
        /**
         * Carries the certificate id so the view can tell which certificate failed.
         */
        class Error(val certificateId: Int, val throwable: Throwable) : ImageResult()
    }

    /**
     * The repository and the use case are built here from the injected services rather than
     * injected themselves.
     */
    private val repository = CertificatesRepository(api, provider)
    private val downloadUseCase = DownloadUseCase(networkStateProvider)

    private val certificates = MutableStateFlow<Result>(Result.Loading)
    /**
     * replay = 1 keeps the last image result for a collector that subscribes again, for example a
     * recreated view.
     */
    private val images = MutableSharedFlow<ImageResult>(replay = 1)

    val certificateFlow: StateFlow<Result> = certificates
    val certificateImageFlow: SharedFlow<ImageResult> = images

    /** Loads the certificates of entity [entityType] [id]: the stored ones, else the server's. */
    fun request(entityType: String, id: Int) {
        // Reset before the coroutine starts, so observers never see the previous entity's result
        // as the new one's.
        certificates.value = Result.Loading
        viewModelScope.launch {
            certificates.value = try {
                val certificate = withContext(Dispatchers.IO) { repository.getItem(entityType, id) }
                // Example: the entity is found but its certificate list is empty, so the state
                // becomes Error with NoSuchElementException.
                if (certificate == null || certificate.certificateList.isEmpty()) {
                    Result.Error(NoSuchElementException("No certificate of $entityType $id"))
                } else {
                    Result.Success(certificate)
                }
            } catch (t: Throwable) {
                Result.Error(t)
            }
        }
    }

    /** Downloads the image of certificate [id] of the loaded entity, unless it is on the device already. */
    fun requestCertificateById(id: Int) {
        // Returns without emitting when nothing has loaded yet or the id is not among the loaded
        // certificates.
        val item = (certificates.value as? Result.Success)?.certificate?.certificateList?.find { it.id == id } ?: return
        viewModelScope.launch {
            images.emit(
                try {
                    // Size 1: the server does not tell the size, so any non-empty file is accepted.
                    val file = withContext(Dispatchers.IO) {
                        downloadUseCase.execute(DownloadUseCase.Arguments(ApiFile(item.url, 1), null, override = false))
                    }
                    // Pairs the downloaded file path with the id so the view can match it to the
                    // certificate being shown.
                    ImageResult.Success(file, id)
                } catch (t: Throwable) {
                    ImageResult.Error(id, t)
                }
            )
        }
    }
}
