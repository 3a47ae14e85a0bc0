/*
 * Builds the list row for one news comment by appending components to the given ComponentData with
 * unary plus, in the order written. The date format, the stub icon and the caller's user id all
 * come from FeedCommentsInteractor, so the row changes when those do.
 */
package com.elberex.message_chat.screens.news_feed.comments

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ImageMultipleComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.view.image.ErrorDesc
import com.elberex.message_chat.screens.news_feed.data.Comment

/**
 * Fills a comments row (see CommentsInteractor) from a news comment: its writer ("you" is not
 * told apart), text, date and time, the writer's picture or the stub one, and whether it is new.
 */
class CommentFunction(
    private val comment: Comment,
    private val interactor: FeedCommentsInteractor
) : (ComponentData) -> Unit {

    override fun invoke(data: ComponentData) = with(data) {
        // The same seconds value feeds both the date and the time text, which are joined by one
        // space.
        val timeSec = comment.createdAt
        +IdComponent(comment.id)
        +TitleComponent(comment.user.name)
        +DescriptionComponent(comment.text)
        +StringDateComponent("${interactor.timeHandler.getFormattedDate(timeSec)} ${interactor.timeHandler.getFormattedTime(timeSec)}")
        +ImageErrorComponent(interactor.iconProvider.getIcon())
        // A picture is added only when the writer has an avatar url; otherwise only the stub icon
        // from the line above is shown.
        comment.user.avatar?.let { +ImageMultipleComponent(Image(it), ErrorDesc()) }
        // The caller's own comments are never marked new, even when the server sets isNew on them.
        if (comment.isNew && comment.user.id != interactor.userId) +IsNewComponent
    }
}
