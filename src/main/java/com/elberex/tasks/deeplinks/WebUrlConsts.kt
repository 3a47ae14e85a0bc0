/*
 * Adds this module's tab names to the shared BaseWebUrlConsts link segments.
 */
package com.elberex.tasks.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/**
 * Segments of the tasks module's links.
 */
object WebUrlConsts : BaseWebUrlConsts() {
    enum class Tab {
        TASKS
    }
}
