/*
 * Bridges the callback-based permission API to a suspending call. request stores a fresh
 * CompletableDeferred and launches the registered contract. The result callback then completes
 * that deferred with one Permission per requested permission and clears the field. If the fragment
 * is destroyed while a request is waiting, the deferred is cancelled, so the awaiting coroutine
 * does not stay suspended.
 */
package com.elberex.core.utils

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CompletableDeferred

/**
 * Invisible fragment that supports receiving the result of requesting permissions.
 */
class PermissionFragment : Fragment() {

  companion object {
    fun newInstance(): PermissionFragment {
      return PermissionFragment()
    }
  }

  /**
   * Only one pending request is tracked. A second call to request replaces the deferred of the
   * first one.
   */
  var completableDeferred: CompletableDeferred<List<Permission>>? = null

  /**
   * Requesting permission.
   *
   * @return the result for each requested permission, or null if the request was not tracked
   */
  suspend fun request(permissions: Array<String>): List<Permission>? {
    completableDeferred = CompletableDeferred()
    requestIntent.launch(permissions)
    return completableDeferred?.await()
  }

  /**
   * The registration happens in a property initializer, so it runs at construction. AndroidX
   * requires registration before the fragment reaches the CREATED state.
   */
  private val requestIntent = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result: MutableMap<String, Boolean> ->
    completableDeferred?.complete(result.map {
      Permission(
        it.key,
        isPermissionGranted(it.key),
        showRequestPermissionRationale(it.key))
    })
    // The field is cleared after completion, so a later destroy finds nothing to cancel.
    completableDeferred = null
  }

  /**
   * Returns false when the fragment has no activity or the permission is already granted.
   * Otherwise it asks ActivityCompat.
   */
  private fun showRequestPermissionRationale(permission: String): Boolean {
    return activity?.let {
      !isPermissionGranted(permission)
          && ActivityCompat.shouldShowRequestPermissionRationale(it,
        permission)
    } ?: false
  }

  private fun isPermissionGranted(permission: String): Boolean {
    return activity?.let {
      ActivityCompat.checkSelfPermission(it, permission) == PackageManager.PERMISSION_GRANTED
    } ?: false
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancelling makes the suspended await in request throw a CancellationException instead of
    // waiting forever.
    if (completableDeferred?.isActive == true) {
      completableDeferred?.cancel()
    }
  }
}
