/*
 * Lets an activity obtain media as a list of Media records: picked files, gallery items, or a
 * photo or video taken with the camera. Request.request attaches a headless MediaPickFragment
 * inside a main-thread coroutine and suspends on the fragment's request. The fragment first asks
 * for any missing permissions, then starts the matching activity-result launcher. Each launcher
 * callback turns the returned URIs into Media and completes a shared CompletableDeferred that
 * request awaits. A denied permission or a cancelled pick completes it exceptionally, which
 * Request catches and prints, so the result callback is not invoked then.
 */
package com.elberex.core.mediapicker

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.elberex.core.R
import com.elberex.core.services.Notifier
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MediaPicker {

    /**
     * location holds the absolute file path for file URIs and the URI string for content URIs;
     * size is zero when the provider gives no numeric size.
     */
    data class Media(
        val uri: Uri,
        val name: String,
        val size: Long,
        val location: String,
    )

    /**
     * The subtype decides which launcher the fragment starts and which permissions it asks for
     * first.
     */
    sealed class Type {
        class File(val multiple: Boolean, val mimeType: String = "*/*") : Type()
        class Gallery(val multiple: Boolean) : Type()
        class CaptureVideo : Type()
        class CaptureImage : Type()
    }

    /**
     * The activity must be an AppCompatActivity or FragmentActivity, or addFragment throws
     * IllegalArgumentException.
     */
    class Request(val activity: Activity) {

        /**
         * Dispatchers.Main keeps the fragment transaction and launcher calls on the main thread.
         */
        private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + Job())

        /**
         * Each call creates and attaches its own fragment, then delivers that fragment's Media
         * list to result.
         */
        fun request(type: Type, result: (List<Media>) -> Unit) {
            coroutineScope.launch {
                val fragment = MediaPickFragment.newInstance()
                addFragment(fragment)
                runCatching {
                    val media = fragment.request(type)
                    // A null from request is passed on as an empty list.
                    result.invoke(media ?: emptyList())
                }.onFailure { throwable ->
                    throwable.printStackTrace()
                }
            }
        }

        private fun addFragment(fragment: Fragment) {
            val fragmentManager = when (activity) {
                is AppCompatActivity -> activity.supportFragmentManager
                is FragmentActivity -> activity.supportFragmentManager
                else -> throw IllegalArgumentException("supportFragmentManager required")
            }
            fragmentManager.beginTransaction().run {
                if (fragment.isAdded) {
                    detach(fragment)
                }
                // The fragment is added without a container, so it has no view; commitNow attaches
                // it synchronously so request can use requireContext and the launchers right away.
                add(fragment, "PermissionFragment")
                commitNow()
            }

        }
    }

    class MediaPickFragment : Fragment() {
        companion object {
            fun newInstance() = MediaPickFragment()
        }

        /**
         * Holds the continuation while the permission prompt is open; the permission callback runs
         * it when every permission is granted.
         */
        private var afterPermissionFunc: (() -> Unit)? = null
        /**
         * Created fresh by each request, completed by deliverResultSuccess or deliverResultFailed,
         * and cancelled in onDestroy.
         */
        private var completableDeferred: CompletableDeferred<List<Media>>? = null
        /**
         * Capture callbacks only get a Boolean, so the target URI is kept here for them to report.
         */
        private var takeFileUri: Uri? = null
        /**
         * Gives a 14-digit timestamp to the second, so two captures in the same second share a
         * file name.
         */
        private val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        /**
         * Launchers are registered in property initializers, at construction and before the
         * fragment is created, as the Activity Result API requires.
         */
        private val getContentMultiple: ActivityResultLauncher<String> =
            registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { selectedItems ->
                if (selectedItems != null) deliverResultSuccess(selectedItems) else deliverResultFailed()
            }
        private val getContent: ActivityResultLauncher<String> =
            registerForActivityResult(ActivityResultContracts.GetContent()) { selectedItem ->
                if (selectedItem != null) deliverResultSuccess(listOf(selectedItem)) else deliverResultFailed()
            }
        private val getGalleryContent: ActivityResultLauncher<GetGalleryContent.Params> =
            registerForActivityResult(GetGalleryContent()) { uris ->
                if (uris != null) deliverResultSuccess(uris) else deliverResultFailed()
            }
        /**
         * On success the list holds takeFileUri; listOfNotNull makes it empty if that URI is null.
         */
        private val captureVideo: ActivityResultLauncher<Uri> =
            registerForActivityResult(ActivityResultContracts.CaptureVideo()) { success ->
                if (success) deliverResultSuccess(listOfNotNull(takeFileUri)) else deliverResultFailed()
            }
        private val captureImage: ActivityResultLauncher<Uri> =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
                if (success) deliverResultSuccess(listOfNotNull(takeFileUri)) else deliverResultFailed()
            }
        private val requestPermissions: ActivityResultLauncher<Array<String>> =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                if (permissions.all { it.value }) {
                    afterPermissionFunc?.invoke()
                } else {
                    showNoPermissionsMessage()
                    deliverResultFailed()
                }
            }

        private fun showNoPermissionsMessage() {
            // android.R.id.content is the activity's root content view, used as the anchor for the
            // message.
            val view = requireActivity().findViewById<View>(android.R.id.content)
            val message = getString(R.string.common_permissions_required_text)
            Notifier.notify(view, message, Notifier.Length.LONG)
        }

        override fun onDestroy() {
            super.onDestroy()
            // Cancelling makes the pending await throw, which Request's runCatching catches, so
            // the coroutine ends if the fragment is destroyed before a result.
            completableDeferred?.run {
                if (isActive) {
                    cancel()
                }
            }
        }

        suspend fun request(type: Type): List<Media>? {
            // Replaced on every call, so only the latest request receives the launcher results.
            completableDeferred = CompletableDeferred()
            when (type) {
                is Type.CaptureVideo -> {
                    // Only CAMERA is checked for capture; the continuation creates the target file
                    // and launches the camera.
                    requestPermissions(listOf(Manifest.permission.CAMERA)) {
                        val context = requireContext()
                        val uri = createVideoUri(context)
                        takeFileUri = uri
                        captureVideo.launch(takeFileUri)
                    }
                }
                is Type.CaptureImage -> {
                    requestPermissions(listOf(Manifest.permission.CAMERA)) {
                        val context = requireContext()
                        val uri = createImageUri(context)
                        takeFileUri = uri
                        captureImage.launch(takeFileUri)
                    }
                }
                is Type.File -> {
                    // On API 26 and above the list is empty, so the continuation runs at once.
                    requestPermissions(getReadStoragePermissions()) {
                        if (type.multiple) {
                            getContentMultiple.launch(type.mimeType)
                        } else {
                            getContent.launch(type.mimeType)
                        }
                    }
                }
                is Type.Gallery -> {
                    requestPermissions(getReadStoragePermissions()) {
                        getGalleryContent.launch(GetGalleryContent.Params(type.multiple))
                    }
                }
            }
            // Suspends until a launcher callback or onDestroy finishes the deferred.
            return completableDeferred?.await()
        }

        private fun deliverResultSuccess(items: List<Uri>) {
            // URIs that readPathFromUri cannot turn into Media are dropped, so the list can be
            // shorter than the selection or empty.
            val list = items.mapNotNull { item ->
                readPathFromUri(requireContext(), item)
            }
            completableDeferred?.complete(list)
        }

        private fun deliverResultFailed() {
            // The exception is rethrown from await in request.
            completableDeferred?.completeExceptionally(IllegalStateException("select media canceled"))
        }

        /**
         * For package a.b the authority is a.b.provider.
         */
        private fun authority(context: Context) = context.packageName + ".provider"

        private fun createVideoUri(context: Context): Uri {
            // The name is "video" plus the timestamp plus ".mp4", placed in the app's cache
            // directory.
            val file = File(
                context.cacheDir,
                "video" + createFileName() + ".mp4"
            )
            // createNewFile returns false and keeps the existing file if the name is already
            // taken.
            file.createNewFile()
            return getUriFromFile(context, file)
        }

        private fun createImageUri(context: Context): Uri {
            val file = File(
                context.cacheDir,
                "image" + createFileName() + ".jpg"
            )
            file.createNewFile()
            return getUriFromFile(context, file)
        }

        private fun createFileName(): String = simpleDateFormat.format(Date())

        private fun getUriFromFile(context: Context, file: File): Uri =
            FileProvider.getUriForFile(context, authority(context), file)

        private fun uriFromLocal(uri: Uri): Media {
            // The URI path is read as a local path; File.length gives 0 if no file exists there.
            val file = File(uri.path.toString())
            return Media(uri, file.name, file.length(), file.absolutePath)
        }

        private fun uriFromContent(context: Context, uri: Uri): Media? {
            val projection = arrayOf(
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE
            )
            // use closes the cursor afterwards; a null cursor gives null, so the item is dropped.
            return context.contentResolver.query(uri, projection, null, null, null).use { cursor ->
                cursor?.run {
                    // If the cursor is empty moveToFirst returns false and the item is dropped.
                    if (!moveToFirst()) return@run null
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider's
                    // result lacks the column.
                    val nameIdx = getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                    val sizeIdx = getColumnIndexOrThrow(OpenableColumns.SIZE)
                    val name = getString(nameIdx)
                    // SIZE is read as a string and parsed; a null or non-numeric size yields zero.
                    val size = getString(sizeIdx)?.toLongOrNull() ?: 0L
                    // Content URIs have no file path, so location stores the URI string.
                    Media(uri, name, size, uri.toString())
                }
            }
        }

        private fun readPathFromUri(context: Context, uri: Uri): Media? {
            // Any scheme other than content or file yields null, and deliverResultSuccess drops
            // it.
            return when (uri.scheme) {
                ContentResolver.SCHEME_CONTENT -> uriFromContent(context, uri)
                ContentResolver.SCHEME_FILE -> uriFromLocal(uri)
                else -> null
            }
        }

        // Runs the continuation at once if everything is granted, otherwise after the permission prompt.
        private fun requestPermissions(permissions: List<String>, continuation: () -> Unit) {
            // Only permissions still denied are requested; for example, with CAMERA already
            // granted the list is empty and the continuation runs directly.
            val needCheckPermissions = permissions.filter { permission ->
                ActivityCompat.checkSelfPermission(
                    requireContext(),
                    permission
                ) == PackageManager.PERMISSION_DENIED
            }
            if (needCheckPermissions.isEmpty()) {
                continuation()
            } else {
                requestPermissions.launch(needCheckPermissions.toTypedArray())
                afterPermissionFunc = continuation
            }
        }

        private fun getReadStoragePermissions(): List<String> {
            // Below API 26 READ_EXTERNAL_STORAGE is requested; from API 26 on, nothing is.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) emptyList() else
                listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    }
}
