/*
 * Parses a link once with Android's Uri and keeps editable copies of its path segments and
 * queries. stringUrl rebuilds a link from the original scheme and authority plus the current
 * edits.
 */
package com.elberex.core.parser

import android.net.Uri

/**
 * A link taken apart: its scheme and host, its path segments and its queries, each open to
 * change; [stringUrl] puts it together again.
 */
class Url(url: String) {
    private val uri = Uri.parse(url)
    val pathSegments: MutableList<String> = uri.pathSegments.toMutableList()
    /**
     * LinkedHashMap keeps the query order. A key repeated in the link keeps only its first value,
     * because getQueryParameter returns the first.
     */
    val queries: MutableMap<String, String?> = uri.queryParameterNames.associateWithTo(LinkedHashMap()) {
        uri.getQueryParameter(it)
    }

    val stringUrl: String
        get() = Uri.Builder().scheme(uri.scheme).encodedAuthority(uri.encodedAuthority).apply {
            // pathSegments holds decoded segments, and appendPath encodes them again when the link
            // is rebuilt.
            pathSegments.forEach { appendPath(it) }
            queries.forEach { (key, value) -> appendQueryParameter(key, value) }
        }.build().toString()

    /**
     * Whether the path matches [pattern] segment for segment ("/lm/{int}/track/{int}"; the leading
     * slash may be left out): a `{int}` segment takes any whole number, the others must be equal.
     * The whole path must match, not a prefix of it.
     */
    fun like(pattern: String): Boolean {
        val expected = pattern.split('/').filter { it.isNotEmpty() }
        // Example: the pattern lm/{int} matches the path lm/42 but not lm/x or lm/42/track.
        return expected.size == pathSegments.size && expected.zip(pathSegments).all { (want, have) ->
            if (want == INT_SEGMENT) have.toIntOrNull() != null else want == have
        }
    }

    fun addPathSegments(vararg segments: String) {
        pathSegments.addAll(segments)
    }

    fun addQuery(key: String, value: Any) {
        queries[key] = value.toString()
    }

    override fun toString(): String = stringUrl

    private companion object {
        const val INT_SEGMENT = "{int}"
    }
}
