/*
 * Called with the picker's result. It replaces, inserts or removes a FileItem in the answer's
 * files, then redraws the row and reports the answer to the row's listener. The size is read from
 * the file system for a path, or from the content resolver for a content URI.
 */
package com.elberex.certification.widgets.answers.mcq

import android.net.Uri
import android.provider.OpenableColumns
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.FileItem
import java.io.File
import java.util.UUID

/**
 * Takes what the file picker of a free-text answer hands back: a picked file's location (a path or
 * a content URI) is attached to [commentAnswer], in place of [fileRemove] when that is being
 * retaken; null removes [fileRemove]. The row ([holder]) is then redrawn and its listener told.
 */
internal class SelectFileTakeHandler(
    private val fileRemove: FileItem?,
    private val commentAnswer: CommentAnswer,
    private val holder: CommentViewHolder
) : (String?) -> Unit {

    override fun invoke(location: String?) {
        // -1 when there is nothing to replace, or when fileRemove is no longer in the list.
        val index = fileRemove?.let { commentAnswer.files.indexOf(it) } ?: -1
        if (index >= 0) commentAnswer.files.removeAt(index)
        if (location != null) {
            val file = FileItem(UUID.randomUUID().toString(), location, size(location))
            // Inserting at the old index keeps the order: retaking b in [a, b, c] with x gives [a,
            // x, c]. A null location with b gives [a, c].
            if (index >= 0) commentAnswer.files.add(index, file) else commentAnswer.files.add(file)
        }
        holder.update(commentAnswer)
        holder.selectionListener.onSelect(commentAnswer, holder.absoluteAdapterPosition, commentAnswer.isAnswered)
    }

    /** The file's size in bytes; 0 when it can't be read. */
    private fun size(location: String): Long {
        val uri = Uri.parse(location)
        // A plain path has no scheme; File.length() returns 0 for a file that does not exist.
        if (uri.scheme != "content") return File(uri.path ?: location).length()
        // A null cursor or an empty result gives 0; use closes the cursor.
        return holder.itemView.context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
            ?.use { if (it.moveToFirst()) it.getLong(0) else 0L } ?: 0L
    }
}
