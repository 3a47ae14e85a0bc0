package com.elberex.core.providers

import com.elberex.core.R
import com.elberex.core.view.image.ErrorDesc
import javax.inject.Inject

/** What an image shows when it is missing. */
class ErrorDescProvider @Inject constructor() {
    /** The material stub (the default [ErrorDesc]). */
    fun getMaterialStub(): ErrorDesc = ErrorDesc()

    /** The drawable of a learning program without a picture. */
    fun getProgramStubResource(): Int = R.drawable.ic_stub_wide_program_component
}
