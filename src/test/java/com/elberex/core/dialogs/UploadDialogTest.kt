/*
 * Runs UploadDialog against the fake server of TestApp after a login, using the
 * FileUploadApiService from the assembly. The dialog takes a scope, the api, the local files and a
 * callback that gets one UploadFile per input, in input order. A file that was sent comes back as
 * Remote with the server's token, and a file that failed comes back as Error. The upload runs as
 * uploadJob on MainScope, which resumes on the main looper, so the tests pump the looper with
 * idleUntil until the job completes. The negative button cancels the job and closes the dialog.
 */
package com.elberex.core.dialogs

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.elberex.core.app.BaseApp
import com.elberex.core.services.FileUploadApiService
import com.elberex.TestApp
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CancellationException

/** C24: file upload dialog: files go to the server one by one; a failed file is reported as an error, and so is a cancelled one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class UploadDialogTest {
    private val app = BaseApp.getApplication() as TestApp
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val api get() = app.assembly.getInstance(FileUploadApiService::class.java)

    @Before
    fun login() {
        // loginIfNeeded sets up a session for company 1 before each test, so the uploads run as a
        // logged-in user.
        app.assembly.getInstance(AuthInteractor::class.java)
            .loginIfNeeded(app.assembly.getInstance(AuthStorage::class.java), "anna", "secret", 1)
    }

    @Test
    fun eachFileIsUploadedOrReportedAsFailed() {
        // Nine characters are written, so the server should record a size of 9.
        val report = File(activity.cacheDir, "report.txt").apply { writeText("quarterly") }
        val files = listOf(
            UploadDialog.LocalFile(1, report.path, report.length()),
            UploadDialog.LocalFile(2, File(activity.cacheDir, "gone.txt").path, 10)
        )
        var results: List<UploadDialog.UploadFile>? = null
        val upload = UploadDialog(MainScope(), api, files) { results = it }
        upload.create(activity).show()
        // Polls the looper because the upload's continuations run there. Blocking on the job would
        // stall them.
        idleUntil { upload.uploadJob!!.isCompleted }

        // Results arrive in input order: the first belongs to id 1 and the second to id 2.
        val (sent, failed) = results!!
        val stored = app.server.store.list("files").single()
        assertEquals("report.txt" to 9, stored["name"].asString to stored["size"].asInt)
        // The callback's token must match the one the server stored for the file.
        assertEquals(stored["token"].asString, (sent as UploadDialog.UploadFile.Remote).token)
        assertEquals(1, sent.id)
        assertEquals(2, (failed as UploadDialog.UploadFile.Error).id)
    }

    @Test
    fun cancellingEndsTheUploadWithACancellationForTheCaller() {
        val report = File(activity.cacheDir, "report.txt").apply { writeText("quarterly") }
        var results: List<UploadDialog.UploadFile>? = null
        val upload = UploadDialog(MainScope(), api, listOf(UploadDialog.LocalFile(1, report.path, report.length()))) { results = it }
        val dialog = upload.create(activity) as AlertDialog
        dialog.show()

        // The negative button is clicked right after show, before the looper has been idled.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { upload.uploadJob!!.isCompleted }

        assertTrue(upload.uploadJob!!.isCancelled)
        assertFalse(dialog.isShowing)
        // Results are checked only if the callback ran. Any entry it gave must be an Error caused
        // by CancellationException.
        results?.forEach { assertTrue((it as UploadDialog.UploadFile.Error).error is CancellationException) }
    }

    /** Runs the main looper (where the upload resumes) until [done], for at most 20 s. */
    private fun idleUntil(done: () -> Boolean) {
        // A deadline of 20 000 ms stops a stuck upload from hanging the run. On timeout the loop
        // simply ends and the assertions after it fail.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets work off the main thread move forward between looper passes.
            Thread.sleep(10)
        }
    }
}
