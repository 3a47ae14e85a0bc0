package com.elberex.core.providers

import android.content.Context
import com.elberex.core.getAvailableSpaceOnDevice
import javax.inject.Inject

/** The device's storage for downloads. */
class MemoryService @Inject constructor(private val context: Context) {

    /** The bytes free and the bytes in all on the storage of the app's files. */
    val storageInfo: Pair<Long, Long>
        get() = context.getAvailableSpaceOnDevice() to context.filesDir.totalSpace
}
