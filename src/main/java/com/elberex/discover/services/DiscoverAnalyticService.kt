/*
 * Sends analytics actions for the discover module through an AnalyticManager taken from the
 * application assembly when the singleton is built. Most methods send a bare action name with no
 * attributes, while startVideo also attaches the content name and type.
 */
package com.elberex.discover.services

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.analytics.Attribute
import javax.inject.Singleton

@Singleton
class DiscoverAnalyticService {
    /**
     * Resolved at construction, so the application and its assembly must already exist when this
     * service is first created.
     */
    private val tracker: AnalyticManager = BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java)


    fun startVideo(contentId: Int, contentName: String?) {
        // Null content names are formatted as text, so contentId 42 with a null name gives "[42]
        // null".
        val name = String.format("[%d] %s", contentId, contentName)
        // The content type comes from the companion constant, so every started video is reported
        // with the same type value.
        tracker.sendAction(
            "started_learning_content",
            Attribute("content_name", name),
            Attribute(
                "content_type",
                DiscoverAnalytic.START_VIDEO
            )
        )
    }

    fun sendDiscoverModuleOpenEvent() {
        tracker.sendAction("discover_module_open")
    }

    fun sendDiscoverOpenEvent() {
        tracker.sendAction("discover_open_btn")
    }

    fun sendVideolLikeEvent() {
        tracker.sendAction("discover_video_like_btn")
    }

    fun sendSearchClickEvent() {
        tracker.sendAction("discover_search_btn")
    }

    fun sendSortClickEvent() {
        tracker.sendAction("discover_sort_btn")
    }

    fun sendAddToFavoriteEvent() {
        tracker.sendAction("discover_add_to_favorite_btn")
    }

    fun sendTagFilterClickEvent() {
        tracker.sendAction("discover_tag_btn")
    }

    fun sendCancelTagFilterClickEvent() {
        tracker.sendAction("discover_tag_cancel_btn")
    }

    fun sendSeeMoreTagsClickEvent() {
        tracker.sendAction("discover_tag_more_btn")
    }

    fun sendOnTagClickFromSearchEvent() {
        tracker.sendAction("discover_search_tag_btn")
    }

    fun sendTabClickEvent() {
        tracker.sendAction("discover_category_btn")
    }

    fun sendImageOpenEvent() {
        tracker.sendAction("discover_images_open_btn")
    }

    fun sendSeeCommentsEvent() {
        tracker.sendAction("discover_view_comments_btn")
    }

    fun sendSendCommentsEvent() {
        tracker.sendAction("discover_send_comment_btn")
    }

    fun sendShareClick() {
        tracker.sendAction("discover_item_share_btn")
    }

    /**
     * Because the companion is named DiscoverAnalytic, its constant is referenced as
     * DiscoverAnalytic.START_VIDEO.
     */
    companion object DiscoverAnalytic {
        const val START_VIDEO = "discover_video"
    }
}
