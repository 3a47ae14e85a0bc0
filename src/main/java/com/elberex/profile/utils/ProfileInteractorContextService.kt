package com.elberex.profile.utils

import com.elberex.core.services.network.NetworkStateProvider
import javax.inject.Inject

/** The device services of the profile screens: the network state. */
class ProfileInteractorContextService @Inject constructor(
    private val networkStateProvider: NetworkStateProvider
) : IProfileInteractorContextService {
    override fun isOnline(): Boolean = networkStateProvider.isConnected
}
