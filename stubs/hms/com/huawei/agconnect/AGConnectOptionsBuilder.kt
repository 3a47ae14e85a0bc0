// Stand-in for Huawei's AppGallery Connect core (not served by Maven Central): the options are
// read from the app's agconnect-services.json.
package com.huawei.agconnect

import java.io.InputStream

/** Collects where the options come from: the JSON stream of agconnect-services.json. */
class AGConnectOptionsBuilder {
    internal var input: InputStream? = null
        private set

    /** [input] may be null: the options are then empty. */
    fun setInputStream(input: InputStream?): AGConnectOptionsBuilder = apply { this.input = input }
}
