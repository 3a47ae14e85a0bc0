// Stand-in for Huawei's AppGallery Connect core (not served by Maven Central): the options are
// read from the app's agconnect-services.json.
package com.huawei.agconnect

import android.content.Context

/** The app's AppGallery Connect instance: its [options]. */
class AGConnectInstance private constructor(val options: AGConnectOptions) {
    companion object {
        private var instance: AGConnectInstance? = null

        /** Reads the options of [builder]; a later call replaces them. */
        @JvmStatic
        fun initialize(context: Context, builder: AGConnectOptionsBuilder) {
            instance = AGConnectInstance(AGConnectOptions(builder.input))
        }

        /** The instance of the last [initialize]; it throws IllegalStateException before any. */
        @JvmStatic
        fun getInstance(): AGConnectInstance =
            instance ?: throw IllegalStateException("AGConnectInstance is not initialized")
    }
}
