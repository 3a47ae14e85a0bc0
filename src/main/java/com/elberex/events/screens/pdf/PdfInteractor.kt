/*
 * Handles a PDF's local file: loadPdfFile downloads it and records its path by url,
 * saveToDirectory copies that recorded file, and deletePdfFile deletes it and forgets the path. A
 * file can be saved only between its load and its deletion.
 */
package com.elberex.events.screens.pdf

import android.content.Context
import android.os.Environment
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.events.services.EventsContextInteractorServiceInterface
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject

/** Downloads the PDF to show, saves a copy to the downloads folder and deletes the download. */
class PdfInteractor @Inject constructor(
    private val contextInteractor: EventsContextInteractorServiceInterface,
    @AppContext private val context: Context
) : Interactor() {

    /** Local paths of the files downloaded, by url. */
    private val paths = HashMap<String, String>()

    /**
     * A file with a null url is downloaded but not recorded, so it can't be saved or deleted later
     * through this class.
     */
    fun loadPdfFile(pdf: ApiFile): Single<String> =
        contextInteractor.loadFile(pdf).doOnSuccess { path -> pdf.url?.let { paths[it] = path } }

    fun deletePdfFile(url: String) {
        // The entry is removed with the file, so a second call for the same url does nothing.
        paths.remove(url)?.let { contextInteractor.removeFile(it) }
    }

    /** Copies the download of [url] to the app's downloads folder as [fileName]; [onDone] tells whether it worked. */
    fun saveToDirectory(url: String, fileName: String, onDone: (Boolean) -> Unit) {
        // The path is read on the calling thread, before the copy starts on the io scheduler.
        val source = paths[url]
        Single.fromCallable {
            // getExternalFilesDir returns null when external storage is not available; the app's
            // internal files folder is used then.
            val directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
            // A url never loaded or already deleted has no path, so the callable throws and onDone
            // gets false; a file of the same name is replaced.
            File(source!!).copyTo(File(directory, fileName), overwrite = true)
            true
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onDone(it) }, { onDone(false) })
    }
}
