/*
 * Serves both the required and the content type filters for one content type: it always reports
 * itself as required and returns the type it was built with.
 */
package com.elberex.myteam.data.models.filter

import com.elberex.core.providers.filter.data.ContentTypeFilter
import com.elberex.core.providers.filter.data.RequiredFilter

/**
 * A stand-in item of a content type: the filters of a team material list build their options from
 * items, and the list itself is filtered on the server, so one item per content type is enough.
 */
class FakeFilterItem(private val contentType: String) : RequiredFilter.Filter, ContentTypeFilter.Filter {
    override fun isRequired(): Boolean = true

    override fun getContentType(): String = contentType
}
