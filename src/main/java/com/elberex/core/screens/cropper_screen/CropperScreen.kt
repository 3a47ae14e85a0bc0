/*
 * Decodes the picture once in onCreate and shows it; Done later cuts and saves that same bitmap
 * without reading it again. A picture that fails to decode leaves the image empty and makes Done
 * show an error instead of calling back. If the arguments are not of type Arguments, no buttons
 * are set up.
 */
package com.elberex.core.screens.cropper_screen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.elberex.R
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.services.Notifier
import com.elberex.screens.ScreenArguments
import java.io.File

/**
 * Crops a picture ([Arguments.path]: a file path, or a file or content uri) to its centred square.
 * "Done" writes the square into the app's cache and tells [Arguments.callback] its path (the
 * callback closes the screen); "Cancel" goes back with nothing.
 */
class CropperScreen : ElberexScreen() {

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_cropper, container, false)

    override fun onCreate() {
        super.onCreate()
        val args = arguments as? Arguments ?: return
        val picture = load(args.path)
        root.findViewById<ImageView>(R.id.image).setImageBitmap(picture)
        root.findViewById<View>(R.id.cancel).setOnClickListener { navigate(Navigation.Back()) }
        root.findViewById<View>(R.id.done).setOnClickListener {
            if (picture == null) {
                Notifier.notify(root, R.string.cropper_load_error_text, Notifier.Length.LONG)
            } else {
                args.callback.onCropped(save(square(picture)))
            }
        }
    }

    /**
     * Any failure while opening or decoding, such as a missing file or an unreadable uri, becomes
     * null; the decoder itself also gives null for data that is not an image.
     */
    private fun load(path: String): Bitmap? = runCatching {
        val uri = Uri.parse(path)
        if (uri.scheme == "content") {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } else {
            // For a file uri the path part is used. A plain path parses with no scheme, its path
            // being the whole string, and the string itself is the fallback.
            BitmapFactory.decodeFile(uri.path ?: path)
        }
    }.getOrNull()

    private fun square(picture: Bitmap): Bitmap {
        val side = minOf(picture.width, picture.height)
        // The offsets centre the square: a 400x300 picture gives side 300, x offset 50 and y
        // offset 0.
        return Bitmap.createBitmap(picture, (picture.width - side) / 2, (picture.height - side) / 2, side, side)
    }

    private fun save(picture: Bitmap): String {
        // The millisecond timestamp gives successive crops distinct file names.
        val file = File(context.cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        return file.path
    }

    class Arguments(val path: String, val callback: CropperScreenCallback) : ScreenArguments

    private companion object {
        const val QUALITY = 90
    }
}
