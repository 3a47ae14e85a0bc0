/*
 * Gives each messages and news screen event its own method, which sends a fixed action name with
 * no attributes through the analytics manager. Callers pick the method and never build the name
 * themselves.
 */
package com.elberex.core.services.analytics

import javax.inject.Inject
import javax.inject.Singleton

/** The analytics actions of the messages module. */
@Singleton
class MessagesAnalyticService @Inject constructor(private val tracker: AnalyticManager) {

    /** A message to support was sent from the "write to us" screen. */
    fun sendSendMessageContactUsClickEvent() {
        // The support message is counted when it is sent, under its own action, separate from the
        // article and news actions below.
        tracker.sendAction("messages_contact_us_send_btn")
    }

    /** A message's article opened as a web page. */
    fun sendHtmlOpenEvent() = tracker.sendAction("messages_article_html_open")

    /** A message without an article opened as its text. */
    fun sendMarkDownOpenEvent() = tracker.sendAction("messages_article_markdown_open")

    /** A message's image shown on the whole screen. */
    fun sendImageShowEvent() = tracker.sendAction("messages_article_image_show")

    /** A message's comments opened from its article. */
    fun sendMessageViewCommentsBtnEvent() = tracker.sendAction("messages_view_comments_btn")

    // The news feed, its editor and comments.

    fun sendNewsTabOpenEvent() = tracker.sendAction("news_tab_open")

    /**
     * Expanding and collapsing a news item are separate actions, so both directions are counted.
     */
    fun sendNewsItemExpandEvent() = tracker.sendAction("news_item_expand")

    fun sendNewsItemCollapseEvent() = tracker.sendAction("news_item_collapse")

    fun sendNewsImageShowEvent() = tracker.sendAction("news_image_show")

    fun sendNewsDocOpenEvent() = tracker.sendAction("news_doc_open")

    /**
     * Opening a document and downloading it are sent as different actions.
     */
    fun sendNewsDocDownloadEvent() = tracker.sendAction("news_doc_download")

    fun sendNewsSurveyAnswerClickEvent() = tracker.sendAction("news_survey_answer_click")

    fun sendViewCommentsClickEvent() = tracker.sendAction("news_view_comments_click")

    fun sendLikeClickEvent() = tracker.sendAction("news_like_click")

    /**
     * The editor's steps each send their own action; nothing here links a create to its later
     * publish or save.
     */
    fun sendNewsCreateEvent() = tracker.sendAction("news_create")

    fun sendNewsEditEvent() = tracker.sendAction("news_edit")

    fun sendNewsPublishEvent() = tracker.sendAction("news_publish")

    fun sendNewsChangesSaveEvent() = tracker.sendAction("news_changes_save")

    /**
     * Adding and deleting images and documents are counted separately; only the document deletion
     * carries the by-manager name.
     */
    fun sendNewsImageAddEvent() = tracker.sendAction("news_image_add")

    fun sendNewsImageDeleteEvent() = tracker.sendAction("news_image_delete")

    fun sendNewsDocAddEvent() = tracker.sendAction("news_doc_add")

    fun sendNewsDocDeleteByManagerEvent() = tracker.sendAction("news_doc_delete_by_manager")

    fun sendNewsSurveyAddEvent() = tracker.sendAction("news_survey_add")
}
