/*
 * Loads the admin channel's message tags page by page from MessagesApiService through PagedSource.
 * Every fetched page is saved in MessageTagsProvider, and the local lookups serve those saved tags
 * back as TagModel.
 */
package com.elberex.message_chat.data

import com.elberex.core.data.message.MessageTagTable
import com.elberex.core.paging.PagedSource
import com.elberex.core.providers.admin_channel.MessageTagsProvider
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.service.admin_channel.MessagesApiService
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject

/** The tags of the admin channel's messages: paged from the server, each page kept for offline use. */
internal class MessagesTagRepository @Inject constructor(
    private val api: MessagesApiService,
    private val db: MessageTagsProvider
) {

    /** Pages count from 1; the last page has no next key. */
    fun getPageFlow(): Flow<PagedSource.ResultPage<Int, TagModel>> = PagedSource(1) { page: Int ->
        val response = api.getTags(page).success
        // A tag without a name is stored with an empty one.
        val tags = response.tags.map { MessageTagTable(it.id, it.name.orEmpty()) }
        // Saved before the page is emitted, so the local lookups below see every tag loaded so
        // far.
        db.addList(tags)
        // Page 3 that isn't the last gives next key 4.
        PagedSource.Page(tags.map { it.toModel() }, if (response.meta.isLastPage) null else page + 1, null)
    }.getFlow()

    /** Every stored tag. */
    fun getLocalTags(): List<TagModel> = db.list.map { it.toModel() }

    /** The stored tags of these ids; unknown ids are left out. */
    fun getLocalTags(ids: List<Int>): List<TagModel> =
        if (ids.isEmpty()) emptyList() else db.getListByIds(ids, "id").map { it.toModel() }

    private fun MessageTagTable.toModel() = TagModel(id = id, name = name)
}
