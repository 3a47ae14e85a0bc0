package com.elberex.learningprograms.screens.comments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.categories.data.successOrThrow
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.lazyInject
import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.core.view.ElberexToolbar
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.api.LearningCommentsApi
import com.elberex.learningprograms.data.api.response.CommentsDto
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The comments of a program or track (CommentsArguments), loaded from the server; the list
 * scrolls to the comment the arguments name.
 */
class ProgramCommentsScreen : ElberexScreen() {

    private val api: LearningCommentsApi by lazyInject()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_trajectory_list, container, false)

    override fun onCreate() {
        super.onCreate()
        val args = arguments as? CommentsArguments ?: return
        root.findViewById<ElberexToolbar>(R.id.toolbar).apply {
            setTitle(R.string.lp_comments_title_text)
            setNavigationOnClickListener { navigate(Navigation.Back()) }
        }
        root.findViewById<SwipyRefreshLayout>(R.id.refresh).isEnabled = false
        val empty = root.findViewById<EmptyFrameView>(R.id.empty)
        val list = root.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(context)
        empty.state = EmptyFrameView.State.Loading
        getLifeCycleScope().launch {
            runCatching { withContext(Dispatchers.IO) { api.getComments(args.contentType, args.id).successOrThrow() } }
                .onSuccess { dto ->
                    val comments = dto.comments.orEmpty()
                    list.adapter = Adapter(comments)
                    empty.state = if (comments.isEmpty()) EmptyFrameView.State.List else EmptyFrameView.State.Content
                    comments.indexOfFirst { it.id == args.commentId }.takeIf { it >= 0 }?.let(list::scrollToPosition)
                }
                .onFailure(empty::showError)
        }
    }

    private class Adapter(private val comments: List<CommentsDto.CommentDto>) : RecyclerView.Adapter<Adapter.Holder>() {
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val author: TextView = view.findViewById(R.id.title)
            val text: TextView = view.findViewById(R.id.description)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_program_comment, parent, false))

        override fun getItemCount() = comments.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.author.text = comments[position].authorName
            holder.text.text = comments[position].text
        }
    }
}
