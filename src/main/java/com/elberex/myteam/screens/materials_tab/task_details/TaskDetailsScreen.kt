/*
 * Shows one attempt at a task, with the user row, the status row and the answer rows, and lets a
 * manager comment on and accept it. onCreate wires the list, the buttons and the keyboard
 * listener, and starts three collectors on view-model flows. The state collector fills the adapter
 * and sets isShowCheckContainer. The remove collector calls back into removeComment. Only after
 * these are started does onCreate ask the view model to load, using the screen arguments. Clicks
 * and comment actions from the adapter return here and are passed to navigation, dialogs or the
 * view model, always keyed by the attempt id from the arguments.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.gone
import com.elberex.core.hideKeyboard
import com.elberex.core.toModel
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.data.HeaderData
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.data.models.ItemModel.ItemModelWithComment
import com.elberex.myteam.data.models.ItemModel.ItemModelWithComment.File
import com.elberex.myteam.data.models.ItemModel.ItemModelWithComment.Input
import com.elberex.myteam.data.models.ItemModel.ItemModelWithComment.MultipleChoice
import com.elberex.myteam.data.models.ItemModel.Status
import com.elberex.myteam.data.models.ItemModel.User
import com.elberex.myteam.data.models.TaskAnswerReviewModel
import com.elberex.myteam.screens.materials_tab.task_details.adapter.EmptyViewHolder
import com.elberex.myteam.screens.materials_tab.task_details.adapter.TaskDetailsAdapter
import com.elberex.screens.ScreenArguments
import com.elberex.tasks.screens.process.dialogs.TaskAboutDialog

import kotlinx.coroutines.launch

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

class TaskDetailsScreen : ElberexScreen(), TaskReviewClickListener, KeyboardVisibilityEventListener {

    /**
     * Handle from registering for keyboard events, kept so onDestroy can unregister it; null
     * before onCreate and after onDestroy.
     */
    private var keyboardVisibilityEventListener: Unregistrar? = null
    private val analyticService = BaseApp.getApplication().assembly.getInstance(MyTeamAnalyticService::class.java)
    /**
     * Written by TaskDetailsStateCollector from the loaded status and read by onVisibilityChanged,
     * so a closing keyboard brings back the review buttons only when a manager check is pending.
     */
    internal var isShowCheckContainer = false

    /**
     * Every handler reads these through a safe cast and does nothing when the arguments are of
     * another type.
     */
    class Arguments(
        val contentType: String,
        val materialId: Int,
        val userId: Int,
        val attemptId: Int,
        val managerId: Int
    ) : ScreenArguments

    internal val viewModel: TaskDetailViewModel by viewModels()
    private val timeHandler by lazyInject<ElberexTimeHandler>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_task_details, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        analyticService.sendTaskDetailsOpenEvent()

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val recyclerView = root.findViewById<RecyclerView>(R.id.list)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        val reviewBtnContainer = root.findViewById<View>(R.id.review_btn_container)
        val acceptBtn = root.findViewById<View>(R.id.btn_accept)

        // Taps on list items go to onItemClick.
        val adapter = TaskDetailsAdapter(this, timeHandler) { onItemClick(it) }
        keyboardVisibilityEventListener =
            KeyboardVisibilityEvent.registerEventListener(context as Activity, this)
        // The adapter's items are read at click time, so the reviewer comment inputs sent are
        // whatever the item objects hold at that moment.
        acceptBtn.setOnClickListener {
            (arguments as? Arguments)?.let {
                viewModel.onAcceptClick(
                    it.contentType,
                    it.attemptId,
                    mapFieldsForReview(adapter.items)
                )
            }
        }
        toolbar.setNavigationOnClickListener {
            root.hideKeyboard()
            navigate(Navigation.Back())
        }

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        // collect suspends while the flow keeps emitting, so each of the three flows gets its own
        // coroutine in the screen's lifecycle scope.
        getLifeCycleScope().launch {
            viewModel.stateFlow.collect(
                collector = TaskDetailsStateCollector(
                    emptyView = emptyView,
                    recyclerView = recyclerView,
                    adapter = adapter,
                    screen = this@TaskDetailsScreen,
                    toolbar = toolbar,
                    reviewBtnContainer = reviewBtnContainer
                )
            )
        }
        getLifeCycleScope().launch {
            viewModel.reviewFlow.collect(TaskDetailsReviewCollector(this@TaskDetailsScreen))
        }

        getLifeCycleScope().launch {
            // The same RecyclerView is handed over so that removeComment can reach both the
            // adapter and the row that is on screen.
            viewModel.removeCommentFlow.collect(TaskDetailsRemoveCommentCollector(this@TaskDetailsScreen, recyclerView))
        }

        (arguments as? Arguments)?.let {
            // Loading is started only when the arguments are Arguments. Otherwise no request is
            // made and the view model keeps whatever state it starts with.
            viewModel.request(
                contentType = it.contentType,
                materialId = it.materialId,
                userId = it.userId,
                attemptId = it.attemptId,
                managerId = it.managerId
            )
        }
    }

    override fun onDestroy() {
        // After this, keyboard changes no longer reach onVisibilityChanged, which looks views up
        // through root.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = null
        super.onDestroy()
    }

    // Drops the comment from its answer and rebinds that answer's row.
    internal fun removeComment(recyclerView: RecyclerView, answerId: Int, commentId: Int) {
        // Returns without a change if the adapter is not a TaskDetailsAdapter or if no commented
        // item has answerId.
        val adapter = recyclerView.adapter as? TaskDetailsAdapter ?: return
        val item = adapter.items.firstOrNull { it is ItemModelWithComment && it.id == answerId } ?: return

        // The item is changed in place to a new list without commentId, so adapter.items keeps the
        // same object. For example, comment ids [3, 7] and commentId 7 leave [3]. No notify call
        // is made.
        when (item) {
            is MultipleChoice -> {
                item.reviewerComments = item.reviewerComments.filter { it.id != commentId }
            }
            is File -> {
                item.reviewerComments = item.reviewerComments.filter { it.id != commentId }
            }
            is Input -> {
                item.reviewerComments = item.reviewerComments.filter { it.id != commentId }
            }
            else -> Unit
        }

        // The position is found by equality, which gives the first element equal to item.
        val index = adapter.items.indexOfFirst { it == item }

        (recyclerView.findViewHolderForAdapterPosition(index) as? EmptyViewHolder)?.bind(item)
    }

    /**
     * Builds one review entry per answer row, with its id, type and pending reviewer input. User
     * and Status rows are dropped. Because this when has no else branch, a new ItemModel subtype
     * must be given a branch here.
     */
    private fun mapFieldsForReview(items: List<ItemModel>): List<TaskAnswerReviewModel> {
        return items.mapNotNull {
            when (it) {
                is MultipleChoice -> {
                    TaskAnswerReviewModel(
                        id = it.id,
                        type = it.type,
                        reviewerCommentInput = it.reviewerCommentInput
                    )
                }
                is File -> {
                    TaskAnswerReviewModel(
                        id = it.id,
                        type = it.type,
                        reviewerCommentInput = it.reviewerCommentInput
                    )
                }
                is Input -> {
                    TaskAnswerReviewModel(
                        id = it.id,
                        type = it.type,
                        reviewerCommentInput = it.reviewerCommentInput
                    )
                }
                is User, is Status -> null
            }
        }
    }

    /**
     * Does nothing unless the arguments are Arguments. A User row opens employee details with the
     * manager id. A Status row opens a dialog with the task description, and its image only if
     * that image has a size. A File row opens an image in the app's own viewer and hands any other
     * file to an outside app. Other rows are ignored.
     */
    internal fun onItemClick(item: ItemModel) {
        (arguments as? Arguments)?.also {
            if (item is User) {
                analyticService.sendTaskDetailsUserStatOpenEvent()
                val employee = EmployeeListBean(item.id, item.name, item.avatar)

                navigate(
                    MyTeamAndroidRouter.toEmployeeDetailsScreen(
                        employee,
                        HeaderData(),
                        it.managerId
                    )
                )
            } else if (item is Status) {
                showDialog(
                    TaskAboutDialog(
                        item.aboutTask.description,
                        item.aboutTask.image.takeIf { it.hasAnySize() }?.toModel()
                    ) {
                        // Tapping the image in the dialog opens it full screen and also adds a
                        // lifecycle listener built from this screen and the status item.
                        navigate(BaseRouter.toFullImageScreen(item.aboutTask.image))
                        addLifecycleListener(TaskAboutImageLifecycleListener(this, item))
                    }
                )
            } else if (item is File) {
                analyticService.sendTaskDetailsFileOpenEvent()
                // Only the exact type string "image" uses the in-app viewer. Every other type is
                // opened through an ACTION_VIEW intent on the file URL.
                if (item.type == "image") {
                    navigate(BaseRouter.navigateToFullImageScreen(Image(item.file)))
                } else {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.file.url)))
                }
            }
        }
    }

    /**
     * The list is looked up by id on each call and scrolled so that the collapsed row at position
     * is shown.
     */
    override fun onCollapseComment(position: Int) {
        root.findViewById<RecyclerView>(R.id.list).scrollToPosition(position)
    }

    /**
     * Only sends the request. The row changes later, when removeCommentFlow emits and
     * TaskDetailsRemoveCommentCollector calls removeComment.
     */
    override fun onRemoveComment(answerId: Int, commentId: Int) {
        (arguments as? Arguments)?.also {
            viewModel.onRemoveComment(it.attemptId, answerId, commentId)
        }
    }

    override fun onVisibilityChanged(isOpen: Boolean) {
        val container = root.findViewById<View>(R.id.review_btn_container)
        // An open keyboard always hides the buttons. With the keyboard closed they come back only
        // while isShowCheckContainer is true, fading in from alpha 0 to 1 after a 200 ms delay.
        if (isOpen || !isShowCheckContainer) {
            container.gone()
        } else {
            container.alpha = 0f
            container.visible()
            container.animate()
                .alpha(1f)
                .setStartDelay(200)
        }
    }
}
