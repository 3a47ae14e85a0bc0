package com.elberex.core.view.image

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Loads pictures into image views without an image library: http(s) urls through the app's
 * OkHttpClient on a background thread, local files and content uris directly. The view shows
 * what [load]'s `fallback` puts there until the picture arrives, and keeps it when the picture
 * can't be had (offline, not found, not an image). A view reused for another url before the
 * download ends ignores the late result.
 */
object ImageLoader {
    private val executor = Executors.newFixedThreadPool(2)
    private val mainHandler = Handler(Looper.getMainLooper())

    /** [onResult], when given, is told on the main thread whether the picture came. */
    fun load(view: ImageView, url: String?, onResult: ((Boolean) -> Unit)? = null, fallback: () -> Unit) {
        view.setTag(R.id.image_loader_url, url)
        fallback()
        if (url.isNullOrEmpty()) return onResult?.invoke(false) ?: Unit
        val uri = Uri.parse(url)
        when (uri.scheme) {
            "http", "https" -> executor.execute {
                val bitmap = try {
                    val client = BaseApp.getApplication().assembly.getInstance(OkHttpClient::class.java)
                    client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (response.isSuccessful) response.body?.byteStream()?.let(BitmapFactory::decodeStream) else null
                    }
                } catch (e: IOException) {
                    null
                }
                mainHandler.post {
                    if (view.getTag(R.id.image_loader_url) == url) {
                        bitmap?.let(view::setImageBitmap)
                        onResult?.invoke(bitmap != null)
                    }
                }
            }
            null -> BitmapFactory.decodeFile(File(url).path).let { bitmap ->
                bitmap?.let(view::setImageBitmap)
                onResult?.invoke(bitmap != null)
            }
            else -> {
                view.setImageURI(uri)
                onResult?.invoke(view.drawable != null)
            }
        }
    }
}
