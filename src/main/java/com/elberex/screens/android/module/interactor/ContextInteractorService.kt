package com.elberex.screens.android.module.interactor

import android.content.Context

/**
 * A module's services that need the application [context] (sharing files, the app's downloads).
 */
open class ContextInteractorService(protected val context: Context)
