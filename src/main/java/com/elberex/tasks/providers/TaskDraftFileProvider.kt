/*
 * Copies user-picked content URIs into a private draft_files directory under the app files dir and
 * later removes them. storeFile reads the name and size through the content resolver, refuses
 * files larger than free space and copies the bytes to a file named by the current millis plus the
 * original extension. It returns that file's URI string, which is the form deleteFile and
 * deleteUselessFiles expect. deleteUselessFiles deletes every regular file in the directory whose
 * URI string is not in the given list.
 */
package com.elberex.tasks.providers

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.net.toFile
import androidx.core.net.toUri
import com.elberex.core.getAvailableSpaceOnDevice
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TaskDraftFileProvider(val context: Context) {
    /**
     * Name and size come from the provider's OpenableColumns, not from the copied file.
     */
    class ContentFile(val uri: Uri, val name: String, val size: Long)

    private val directory = File(context.filesDir, DIR_NAME_DRAFT_FILES)

    val freeSpace: Long
        get() = context.getAvailableSpaceOnDevice()

    private fun getInternalFile(fileName: String): File {
        val file = File(directory, fileName)
        // Rejects names that resolve outside the directory, such as ones containing "../". The
        // trailing separator also stops a sibling directory like draft_files2 from passing the
        // prefix test.
        if (!file.canonicalPath.startsWith(directory.canonicalPath + File.separator)) {
            throw IOException("invalid file name $fileName")
        }
        return file
    }

    /**
     * For example, report.pdf is stored as <millis>.pdf. A name with no dot keeps the whole name
     * as its extension, since substringAfterLast returns the input when there is no dot.
     */
    suspend fun storeFile(contentUri: String): String = withContext(Dispatchers.IO) {
        val uri = contentUri.toUri()

        // get file working with as a content file
        val file = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            cursor.moveToFirst()

            val displayNameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)

            ContentFile(uri, name = cursor.getString(displayNameIndex), size = cursor.getString(sizeIndex).toLong())
        } ?: throw IOException()

        // check the free space on device
        if (file.size > freeSpace) throw IOException("no space available for ${file.size} ")

        // create a file
        val destFile = getInternalFile("${System.currentTimeMillis()}.${file.name.substringAfterLast(".")}")

        // receive file from source
        context.contentResolver.openInputStream(file.uri)?.use {
            // create directories for the file
            destFile.parentFile?.mkdirs()

            // write data to file
            destFile.outputStream().use { output -> it.copyTo(output) }
        } ?: throw IOException("unable to open input stream for ${file.uri}")

        // return a uri of the stored file
        destFile.toUri().toString()
    }

    /**
     * Any failure, such as toFile rejecting a URI whose scheme is not file, is printed and
     * swallowed rather than thrown.
     */
    suspend fun deleteFile(contentUri: String) = withContext(Dispatchers.IO) {
        try {
            contentUri.toUri().toFile().delete()
        } catch (err: Throwable) {
            err.printStackTrace()
        }
    }

    /**
     * The check compares URI strings, so usedFiles must hold the exact strings storeFile returned.
     * Any other form counts as unused, and its file is deleted.
     */
    suspend fun deleteUselessFiles(usedFiles: List<String>) {
        withContext(Dispatchers.IO) {
            directory.walkTopDown().forEach { file ->
                if (file.isFile && !usedFiles.contains(file.toUri().toString())) {
                    file.delete()
                }
            }
        }
    }

    companion object {
        const val DIR_NAME_DRAFT_FILES = "draft_files"
    }
}
