package com.elberex.profile.utils

/** What the profile screens need of the device. */
interface IProfileInteractorContextService {
    /** Whether the server can be reached now. */
    fun isOnline(): Boolean
}
