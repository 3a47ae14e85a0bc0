/*
 * Asks for runtime permissions through one PermissionFragment per activity, found by tag or added
 * without a container, and reports a single yes or no to the callback.
 */
package com.elberex.core.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Repeated requests find the attached fragment by this tag and reuse it.
 */
private const val PERMISSION_FRAGMENT_TAG = "permission_fragment"

/**
 * Asks the user for [permissions] (only those not granted yet) and calls [onResult] with true when
 * all are granted afterwards. Without a FragmentActivity to ask from, the answer is the current grant.
 */
fun requestPermissions(activity: Activity, permissions: Array<String>, onResult: (Boolean) -> Unit) {
    // Only the permissions not yet granted are asked for.
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
        // When everything is already granted, the callback runs at once on the caller's thread and
        // no dialog appears.
        onResult(true)
        return
    }
    // Some permissions are missing but there is no fragment manager to ask through, so the answer
    // is false.
    val fragmentActivity = activity as? FragmentActivity ?: return onResult(false)
    val manager = fragmentActivity.supportFragmentManager
    val fragment = manager.findFragmentByTag(PERMISSION_FRAGMENT_TAG) as? PermissionFragment
        ?: PermissionFragment.newInstance().also {
            // commitNow attaches the fragment before request is called on it.
            manager.beginTransaction().add(it, PERMISSION_FRAGMENT_TAG).commitNow()
        }
    MainScope().launch {
        // A failed request counts as a refusal, and so does any answer in which one permission is
        // not granted.
        val result = runCatching { fragment.request(missing.toTypedArray()) }.getOrNull()
        onResult(result != null && result.all { it.isGranted })
    }
}

/**
 * This extension and the function above compile to the same JVM signature, so it needs a separate
 * name.
 */
@JvmName("requestPermissionsOf")
fun Activity.requestPermissions(permissions: Array<String>, onResult: (Boolean) -> Unit) =
    requestPermissions(this, permissions, onResult)
