/*
 * An activity result contract that opens the system picker for images and returns the chosen
 * content URIs. The Params flag asks the picker to allow several items. The result is null when
 * the activity did not return OK or returned no intent. Otherwise it is an ordered, de-duplicated
 * list merged from the intent's data URI and its clip data.
 */
package com.elberex.core.mediapicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.contract.ActivityResultContract

internal class GetGalleryContent : ActivityResultContract<GetGalleryContent.Params, List<Uri>?>() {

    data class Params(
        val multiple: Boolean
    )

    override fun createIntent(context: Context, input: Params): Intent {
        return Intent(Intent.ACTION_PICK)
            .setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.multiple)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri>? {
        // A cancelled pick gives null, but an OK result with no URIs gives an empty list, so
        // callers can tell them apart.
        return (if (resultCode == Activity.RESULT_OK) intent else null)
            ?.let { getClipDataUris(it) }
    }

    private fun getClipDataUris(intent: Intent): List<Uri> {
        // LinkedHashSet keeps first-seen order and drops repeats. For example, data A with clip
        // items A and B gives [A, B].
        val resultSet = LinkedHashSet<Uri>()
        // Data may be null when using `ACTION_PICK`
        intent.data?.also { resultSet.add(it) }

        val clipData = intent.clipData

        if (clipData == null && resultSet.isEmpty()) {
            return emptyList()
        } else if (clipData != null) {
            // Clip items without a URI are skipped.
            for (i in 0 until clipData.itemCount) {
                val uri = clipData.getItemAt(i).uri
                if (uri != null) {
                    resultSet.add(uri)
                }
            }
        }

        return ArrayList(resultSet)
    }
}
