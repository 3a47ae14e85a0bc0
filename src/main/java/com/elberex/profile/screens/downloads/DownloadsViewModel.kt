/*
 * Loads the downloaded learning programs off the main thread and turns each into an Item of name
 * and size text for the list. The raw programs are kept alongside, so remove-all can sum their
 * sizes and remove exactly the programs the list shows. After a confirmed removal it calls
 * request() again, which publishes a fresh list through items.
 */
package com.elberex.profile.screens.downloads

import androidx.lifecycle.viewModelScope
import com.elberex.core.dialogs.RemoveAllContentDialog
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.usecase.GetDownloadsUseCase
import com.elberex.core.usecase.RemoveDownloadsUseCase
import com.elberex.core.utils.FileSizeUtils
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.profile.utils.ProfileResourceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The content downloaded to the device (learning programs), with its size; all of it can be removed. */
class DownloadsViewModel(
    private val getDownloadsUseCase: GetDownloadsUseCase,
    private val removeDownloadsUseCase: RemoveDownloadsUseCase,
    private val resources: ProfileResourceManager
) : ElberexViewModel() {

    /** A download as the list shows it: its name and "downloaded (size)". */
    class Item(val name: String, val size: String)

    /**
     * Stays empty until the first request ends, so a remove-all tap before that asks with size 0
     * and removes nothing.
     */
    private var downloads: List<LearningProgram> = emptyList()
    private val itemsState = MutableStateFlow<List<Item>?>(null)

    /** The downloads; null until loaded. */
    val items: StateFlow<List<Item>?> = itemsState

    fun request() {
        viewModelScope.launch {
            downloads = withContext(Dispatchers.IO) { getDownloadsUseCase.execute(Unit) }
            // A program without a downloadable part is shown with size 0.
            itemsState.value = downloads.map { program ->
                Item(program.name, resources.getDownloadedString(FileSizeUtils.readableFileSizeAdvertised(program.downloadable?.size ?: 0)))
            }
        }
    }

    /** Asks whether to remove all the downloads (their size shown), and removes them when told to. */
    fun onRemoveAllClick() {
        // The total for the dialog counts a program without a downloadable part as 0 bytes; for
        // sizes 100 and 250 plus one missing, it is 350.
        val size = downloads.sumOf { it.downloadable?.size ?: 0L }
        dialog(RemoveAllContentDialog(size) { remove ->
            dialog(null)
            // The dialog is closed for either answer. Only a yes removes the programs together
            // with their files and then reloads the list.
            if (remove) {
                removeDownloadsUseCase.execute(downloads, removeFiles = true)
                request()
            }
        })
    }
}
