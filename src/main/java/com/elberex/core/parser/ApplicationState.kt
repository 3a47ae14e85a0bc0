package com.elberex.core.parser

/**
 * Where the app stands when a link opens it.
 */
enum class ApplicationState {
    /** The app was not running: the link starts it. */
    KILLED_APP,
    /** The app is running. */
    RUNNING_APP
}
