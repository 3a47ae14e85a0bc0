package com.elberex.core.usecase

import java.io.File

/**
 * Removes the app update downloaded to [directory].
 */
class DeleteUpdateApkUseCase(private val directory: File?)
