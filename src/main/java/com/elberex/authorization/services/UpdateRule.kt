package com.elberex.authorization.services

/**
 * What the app does about a newer build of itself.
 */
enum class UpdateRule {
    /** The user must update before going on. */
    SHOULD_UPDATE
}
