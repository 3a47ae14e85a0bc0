package com.elberex.core.services

import android.content.Context

/**
 * Serves the app's local files to its web views.
 */
class WebViewAssetLoaderProvider(private val context: Context)
