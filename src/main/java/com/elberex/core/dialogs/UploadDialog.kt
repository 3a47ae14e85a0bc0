/*
 * Uploads the given local files one after another in a coroutine, showing combined byte progress
 * in a non-cancelable dialog, then passes the per-file results to the listener and dismisses
 * itself. A single progress listener is shared by all uploads and keeps a running count of
 * finished bytes, so the bar covers every file, not just the current one. The upload job is
 * launched inside create, so it starts when create runs, not when the dialog is shown; the cancel
 * button and any dismissal cancel it.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.CodeException
import com.elberex.core.services.FileUploadApiService
import com.elberex.core.services.UploadProgressRequestBody
import com.elberex.core.string
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UploadDialog(
        val coroutineScope: CoroutineScope,
        private val uploadApi: FileUploadApiService,
        private val files: List<LocalFile>,
        private val uploadListener: (List<UploadFile>) -> Unit,

        ) : com.elberex.common_utils.notification.Dialog() {


    /**
     * Assigned in create; until then it is null, so the cancel calls do nothing.
     */
    var uploadJob: Job? = null

    override fun create(context: Context): android.app.Dialog {
        val view = View.inflate(context, R.layout.dialog_upload, null)
        val uploadText: TextView = view.findViewById(R.id.upload_text)
        val uploadProgress: ProgressBar = view.findViewById(R.id.upload_progress)

        //User id для отправки запроса на загрузку файла
        val user = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
        val userId: Int = user.user.id

        // Denominator for overall progress; for example, files of 2 MB and 3 MB give 5 MB.
        val totalSize = files.sumOf { it.size }
        // Bytes of files already finished; the current file's written count is added on top of it.
        var uploadedSize: Long = 0

        val progressListener = object : UploadProgressRequestBody.ProgressListener {
            override fun onRequestProgress(written: Long, total: Long) {
                // With the first 2 MB file done and 1.5 MB of the second written, this is 3.5 MB
                // of 5 MB, giving 0.7 and a bar value of 70.
                val totalWritten = uploadedSize + written
                val percentProgress: Float = (totalWritten / totalSize.toFloat())
                val size = String.format("${context.getString(R.string.common_uploaded_d_from_d_text_android)} " +
                        context.getString(R.string.auth_update_size_d_mb_text),
                        totalWritten / 1024f / 1024f, totalSize / 1024f / 1024f)

                // Once a file's body is fully written, its total is folded in so the next file's
                // counts start from there.
                if (written >= total) {
                    uploadedSize += total
                }
                // Views are touched only on the main dispatcher.
                coroutineScope.launch(Dispatchers.Main) {
                    uploadText.text = size
                    uploadProgress.progress = (percentProgress * 100).toInt()
                }
            }
        }

        val dialog = MaterialAlertDialogBuilder(context)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(string(context, R.string.common_cancel_button)) { di, _ ->
                    uploadJob?.cancel()
                    di.dismiss()
                    uploadText.text = ""
                    uploadProgress.progress = 0
                }
                .setOnDismissListener {
                    // Also covers dismissal from the end of the job, where the job is no longer
                    // active and nothing is cancelled.
                    if (uploadJob?.isActive == true) uploadJob?.cancel()
                }
                .create()

        uploadJob = coroutineScope.launch {
            val fileList = ArrayList<UploadFile>(files.size)

            files.forEach {

                // Each file yields either Remote or Error, so one failed file does not stop the
                // rest.
                val uploadFile: UploadFile = try {
                    val response = uploadApi.uploadFile(userId, it.path, progressListener)
                    if (response.error != null) {
                        // A server-reported error becomes an Error entry, with code -1 when none
                        // is given; a missing url or token also throws via !! and ends up as an
                        // Error entry.
                        throw CodeException(response.error?.code ?: -1, response.error?.message)
                    }
                    UploadFile.Remote(it.id, response.success?.url!!, response.success?.token!!)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so cancelling stops the loop instead of being
                    // recorded as an Error entry.
                    throw e
                } catch (e: Throwable) {
                    e.printStackTrace()
                    UploadFile.Error(it.id, it, e)
                }

                fileList.add(uploadFile)

            }
            // Runs once with one entry per input file, in input order, and is not reached if the
            // job is cancelled.
            uploadListener.invoke(fileList)
            dialog.dismiss()
        }

        return dialog
    }

    /**
     * Result of one upload, carrying the id of its LocalFile.
     */
    sealed class UploadFile {
        class Remote(val id: Int, val url: String, val token: String) : UploadFile()
        class Error(val id: Int, val file: LocalFile, val error: Throwable) : UploadFile()
    }

    class LocalFile(val id: Int, val path: String, val size: Long)

}
