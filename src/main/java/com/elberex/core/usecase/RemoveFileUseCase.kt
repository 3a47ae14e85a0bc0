/*
 * Tracks files in one app-wide set and deletes them all on demand; both methods lock the instance,
 * so adds and deletion never interleave.
 */
package com.elberex.core.usecase

import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Files a screen fetched for itself only (not downloaded for offline use): kept until the user
 * leaves the screen, then removed ([backPressedWork]).
 */
@Singleton
class RemoveFileUseCase @Inject constructor() {
    /**
     * A set, so adding the same file twice deletes it once.
     */
    private val files = mutableSetOf<File>()

    @Synchronized
    fun add(file: File) {
        files += file
    }

    /** Removes the files added so far. */
    @Synchronized
    fun backPressedWork() {
        files.forEach { it.delete() }
        files.clear()
    }
}
