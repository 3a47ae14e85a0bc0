/*
 * Keeps the certificate list for the certificates tab. refresh runs a fetch on the IO dispatcher,
 * reads the provider's list back, groups it by module and emits it on a replaying flow. Errors go
 * out as messages, and the list shown still comes from the provider.
 */
package com.elberex.results.screens.certificate_list.viewmodel

import androidx.lifecycle.viewModelScope
import com.elberex.core.data.Certificate
import com.elberex.core.data.CertificateCategory
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.screens.certificates.CertificatesApiService
import com.elberex.core.screens.certificates.certificate.data.CertificatesRepository
import com.elberex.core.services.network.NetworkStateProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The user's certificates, grouped by module ([items]: one [CertificateCategory] per module, in
 * the order of the list, its certificates by their order).
 */
class CertificateListViewModel @Inject constructor(
    api: CertificatesApiService,
    private val provider: CertificateProvider,
    private val networkStateProvider: NetworkStateProvider
) : ElberexViewModel() {

    /**
     * Built here rather than injected. It gets the same provider that refresh later reads
     * provider.list from.
     */
    private val repository = CertificatesRepository(api, provider)
    /**
     * A replay of 1 hands the latest grouped list to a collector that subscribes after the emit.
     */
    private val itemsFlow = MutableSharedFlow<Map<CertificateCategory, List<Certificate>>>(replay = 1)

    /**
     * Read-only view of itemsFlow for observers.
     */
    val items: SharedFlow<Map<CertificateCategory, List<Certificate>>> = itemsFlow

    /**
     * Online, loads the certificates from the server again (a failure is shown); then lists the
     * stored ones, so offline or after a failure the last loaded certificates show.
     */
    fun refresh() {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                if (networkStateProvider.isConnected) {
                    try {
                        repository.fetch()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Any other failure is shown as a message, and the code falls through to
                        // the provider's list.
                        message(CommonMessage.error(e))
                    }
                }
                // The block's result is reached whether fetch succeeded, failed or was skipped
                // offline.
                provider.list
            }
            // The emit runs back on the launching coroutine's context once the IO block returns.
            itemsFlow.emit(group(list))
        }
    }

    /**
     * Groups by a CertificateCategory made from module id and name, and the map keeps each
     * module's first-seen order. Certificates without an order count as 0, so orders null, 2, 1
     * sort to null, 1, 2.
     */
    private fun group(list: List<Certificate>): Map<CertificateCategory, List<Certificate>> =
        list.groupBy { CertificateCategory(it.moduleId, it.moduleName) }
            .mapValues { (_, certificates) -> certificates.sortedBy { it.order ?: 0 } }
}
