package com.elberex.core.utils

/**
 * The answer to one permission request of [PermissionFragment]: whether [name] is granted and, when
 * it is not, whether the app should explain why it needs it before asking again.
 */
class Permission(
    val name: String,
    val isGranted: Boolean,
    val shouldShowRationale: Boolean
)
