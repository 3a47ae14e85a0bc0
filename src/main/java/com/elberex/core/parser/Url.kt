package com.elberex.core.parser

import android.net.Uri

/**
 * A link taken apart: its scheme and host, its path segments and its queries, each open to
 * change; [stringUrl] puts it together again.
 */
class Url(url: String) {
    private val uri = Uri.parse(url)
    val pathSegments: MutableList<String> = uri.pathSegments.toMutableList()
    val queries: MutableMap<String, String?> = uri.queryParameterNames.associateWithTo(LinkedHashMap()) {
        uri.getQueryParameter(it)
    }

    val stringUrl: String
        get() = Uri.Builder().scheme(uri.scheme).encodedAuthority(uri.encodedAuthority).apply {
            pathSegments.forEach { appendPath(it) }
            queries.forEach { (key, value) -> appendQueryParameter(key, value) }
        }.build().toString()

    override fun toString(): String = stringUrl
}
