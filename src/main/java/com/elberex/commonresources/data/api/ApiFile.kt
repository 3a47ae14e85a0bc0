package com.elberex.commonresources.data.api

import java.io.Serializable

/**
 * A file on the server: its [url] and its [size] in bytes (0 or less when unknown).
 */
class ApiFile(val url: String?, val size: Long) : Serializable
