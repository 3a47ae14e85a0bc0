package com.elberex.core.providers

import com.elberex.core.view.image.ErrorDesc
import javax.inject.Inject

/** What an image shows when it is missing. */
class ErrorDescProvider @Inject constructor() {
    /** The material stub (the default [ErrorDesc]). */
    fun getMaterialStub(): ErrorDesc = ErrorDesc()
}
