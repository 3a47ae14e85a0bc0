/*
 * Calls the pickMedia extension on an activity for a gallery pick and answers the request it
 * starts with a file URI. The picker must start an ACTION_PICK activity for result. The returned
 * Media carries the file's name, its size in bytes and its absolute path. The looper is idled
 * after the request and after the result, so any posted handling runs before the checks.
 */
package com.elberex.core.mediapicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** C19: media picker: a picked gallery file comes back with its name and size. */
@RunWith(RobolectricTestRunner::class)
class MediaPickerTest {

    @Test
    fun aPickedImageIsReturnedWithItsNameAndSize() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A file of 1234 bytes, so the reported size can be checked exactly.
        val image = File(activity.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(1234)) }
        val picked = mutableListOf<MediaPicker.Media>()

        activity.pickMedia(MediaPicker.Type.Gallery(false)) { picked += it }
        shadowOf(Looper.getMainLooper()).idle()

        // The request the picker started is taken from the shadow activity so it can be answered
        // below.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        // The result comes back as RESULT_OK with the image's file URI as its data, as a gallery
        // app would return it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("photo.jpg" to 1234L), picked.map { it.name to it.size })
        assertEquals(image.absolutePath, picked.single().location)
    }
}
