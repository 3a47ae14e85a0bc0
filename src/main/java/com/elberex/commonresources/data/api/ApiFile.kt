package com.elberex.commonresources.data.api

import java.io.Serializable

/**
 * A file on the server: its [url], its [size] in bytes (0 or less when unknown) and the [name]
 * it is shown with ("" when it has none).
 */
class ApiFile(val url: String?, val size: Long, val name: String = "") : Serializable {

    /** The name to save the file under: [name], else the last segment of [url]. */
    val fileName: String
        get() = name.ifEmpty { url.orEmpty().substringAfterLast('/') }
}
