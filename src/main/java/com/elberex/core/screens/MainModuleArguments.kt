/*
 * Module arguments for a link; url is mutable and module starts null, so either may be filled in
 * after construction.
 */
package com.elberex.core.screens

import android.content.Intent
import com.elberex.modules.ModuleArguments

/**
 * Opens the main module at a link: [url] (an in-app url once converted), [module] the type of the
 * module it names, and the [intent] the app was opened with.
 */
class MainModuleArguments(
    var url: String,
    val intent: Intent? = null
) : ModuleArguments() {
    var module: String? = null
}
