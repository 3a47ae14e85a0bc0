/*
 * Shows one task as a single list, with a description header above its input fields, and lets the
 * user fill in the fields, pick or discard drafts, send, and see the review or completion result.
 * In onCreate, several TaskProcessViewModel flows are collected in lifeCycleScope. The task flow
 * fills the toolbar and the header. The process flow fills the fields, drafts, review and
 * completion frame. The has-changes flow decides whether leaving is allowed and which save dialog
 * appears. Every edit path ends in setFieldValue, and every action that reads the fields first
 * runs through commitInput so a focused field's pending edit is applied. canGoBack,
 * descriptionView and analyticData are shared between the collectors and the click handlers.
 */
package com.elberex.tasks.screens.process

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.doOnLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.common.view.OneViewAdapter
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.addOnChangeListener
import com.elberex.core.dialogs.SelectFileDialog
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.hideKeyboard
import com.elberex.core.lazyInject
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.tasks.LimitConstant
import com.elberex.core.services.analytics.AnalyticData
import com.elberex.core.services.analytics.with
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.toMarkDown
import com.elberex.core.getAvailableSpaceOnDevice
import com.elberex.core.utils.TintUtils
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.tasks.R
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.deeplinks.TasksFormatter
import com.elberex.tasks.deeplinks.TasksFormatterArguments
import com.elberex.tasks.deeplinks.WebUrlConsts
import com.elberex.tasks.screens.process.adapter.TaskFieldsAdapter
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import com.elberex.tasks.screens.process.dialogs.FieldDateDialog
import com.elberex.tasks.screens.process.dialogs.FieldDropDownDialog
import com.elberex.tasks.screens.process.dialogs.FieldScanDialog
import com.elberex.tasks.screens.process.dialogs.NoSpaceLeftDialog
import com.elberex.tasks.screens.process.dialogs.SelectDraftDialog
import com.elberex.tasks.screens.process.dialogs.TaskDraftOfflineSaveDialog
import com.elberex.tasks.screens.process.dialogs.TaskDraftSaveDialog
import com.elberex.tasks.services.TasksAnalyticService
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * Keeps only canGoBack, descriptionView and analyticData as its own state. Everything else shown
 * arrives from viewModel flows, and user input goes back out through setFieldValue or direct
 * viewModel calls.
 */
class TaskProcessScreen : ElberexScreen() {
    /**
     * taskId is required. attemptId wins over draftId. When both are null, the draft list is
     * requested: an empty list starts a new answer, otherwise the draft picker opens. If the
     * screen's arguments are not this type, no task flows are collected at all.
     */
    class Arguments(
        val taskId: Int,
        val attemptId: Int? = null,
        val draftId: Int? = null,
    ) : ScreenArguments

    /**
     * Key under which updateLimitReachedView registers its frame; the process collector switches
     * the empty view to it for a Limit completion.
     */
    object LimitReachedEmptyState : EmptyFrameView.State.Custom()

    val viewModel: TaskProcessViewModel by viewModels()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_task_process, container, false)
    }

    val analyticService by lazyInject<TasksAnalyticService>()

    private val timeHandler by lazyInject<ElberexTimeHandler>()

    /**
     * Written by the process collector (false while the state is Process), by the has-changes
     * collector (true only when there are no changes) and by the save-draft dialog. The last
     * writer wins. Read by canGoBack() and onPause.
     */
    var canGoBack = true

    /** The task's description header, once the task has loaded. */
    private var descriptionView: View? = null

    /**
     * Reassigned with the task title on every task emission; the input flow receives a copy
     * extended with the location-source entry.
     */
    var analyticData = AnalyticData()

    override fun onCreate() {
        super.onCreate()

        // Views are looked up once here and captured by the listeners and collectors below.
        val list = root.findViewById<RecyclerView>(R.id.list)
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
        val sendButton = root.findViewById<View>(R.id.send_button)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)

        // Holds the single header view, which is set only after the task loads, so until then the
        // list shows fields alone.
        val descriptionAdapter = OneViewAdapter()
        // Every input callback ends in setFieldValue and so in viewModel.onFieldChanged; scrollTo
        // is bound to this list.
        val fieldsAdapter = TaskFieldsAdapter(
            timeHandler,
            onTextChanged = ::onTextChanged,
            onFileClick = ::onFileClick,
            onDropDownClick = ::onDropDownClick,
            onScanClick = ::onScanClick,
            onDateClick = ::onDateClick,
            scrollTo = { position -> scrollTo(list, position) },
        )

        list.layoutManager = LinearLayoutManager(context)
        // Isolated view types keep the header adapter's types from being confused with the field
        // adapter's types inside the combined adapter.
        list.adapter = ConcatAdapter(
            ConcatAdapter.Config.Builder().setIsolateViewTypes(true).build(),
            descriptionAdapter,
            fieldsAdapter,
        )

        // Stays hidden until the field list is first non-empty.
        sendButton.isGone = true

        // Hidden until the first list change or a limit completion makes the frame visible.
        emptyView.isGone = true
        // Runs on every list change. The frame (it holds the list) shows, with fields or without,
        // and with no fields the send button hides. Otherwise bottom padding equals the send
        // button's height; that height is 0 until the button has been laid out.
        fieldsAdapter.addOnChangeListener { items: List<TaskDetailsUiModel.Field> ->
            emptyView.isVisible = true
            sendButton.isVisible = items.isNotEmpty()
            if (items.isNotEmpty()) {
                // keep the last field above the send button
                list.setPadding(
                    list.paddingLeft,
                    list.paddingTop,
                    list.paddingRight,
                    sendButton.height,
                )
            }
        }

        // The navigation icon goes straight to onBackClick, the same navigation used after the
        // draft dialogs.
        toolbar.setNavigationOnClickListener {
            onBackClick()
        }

        toolbar.inflateMenu(R.menu.menu_share_favorite)
        // The favorite item passes the inverse of its checked state, which updateIsFavorite keeps
        // equal to the current value. Every click is reported as handled.
        toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem?.itemId) {
                R.id.share -> {
                    onShareClick()
                }
                R.id.favorite -> {
                    onFavoriteClick(!menuItem.isChecked)
                }
                else -> {}
            }

            return@setOnMenuItemClickListener true
        }

        // commitInput runs first so a focused field's pending edit reaches the view model before
        // OnSendClick works with the fields.
        sendButton.setOnClickListener {
            commitInput {
                OnSendClick(fieldsAdapter, this).invoke()
            }
        }

        // The support view is shown for the List state. It starts hidden, and its visibility is
        // left to the collector of requestSupport's flow. A Check or Success completion later
        // replaces this List view.
        val supportView = LayoutInflater.from(context).inflate(R.layout.screen_empty_support, emptyView, false)
        val support = supportView.findViewById<View>(R.id.support)
        support.isGone = true
        lifeCycleScope.launch {
            viewModel.requestSupport()
                .collect(SupportButtonCollector(support, this@TaskProcessScreen))
        }
        emptyView.setStateView(EmptyFrameView.State.List, supportView)

        // Without Arguments, none of the task, process, input, field, favorite, draft or commit
        // flows are collected.
        val arguments = arguments as? Arguments
        if (arguments != null) {
            lifeCycleScope.launch {
                // On failure, the favorite item is hidden, the Error state is shown and the fields
                // are cleared; the empty list hides the send button through the change listener.
                // The failing task flow then ends.
                viewModel.getTaskFlow(module.id, arguments.taskId)
                    .catch { error ->
                        toolbar.menu.findItem(R.id.favorite)?.isVisible = false
                        emptyView.state = EmptyFrameView.State.Error
                        fieldsAdapter.submitList(emptyList())
                        showMessage(CommonMessage.error(error))
                    }
                    .collect { task ->
                        toolbar.menu.findItem(R.id.favorite)?.isVisible = true
                        analyticData = analyticData.with("task_title" to task.name)
                        toolbar.title = task.name
                        updateIsFavorite(task.isFavorite, toolbar)
                        // A fresh header is inflated for every task emission and remembered in
                        // descriptionView. The process collector writes drafts and review onto it,
                        // so a newly replaced header shows them only after the next process
                        // emission.
                        val descriptionView = LayoutInflater.from(context)
                            .inflate(R.layout.screen_task_process_description, null, false)
                        updateTaskDescriptionView(descriptionView, task)
                        descriptionAdapter.setView(descriptionView)
                        this@TaskProcessScreen.descriptionView = descriptionView
                        // Fields accept input only once the task has loaded.
                        fieldsAdapter.isEnable = true
                    }
            }

            lifeCycleScope.launch {
                // Each emission replaces the field list, then refreshes drafts and review on the
                // current header if there is one, then picks the frame by completion.
                viewModel.getProcessTaskFlow()
                    .collect { details ->
                        // Back is refused while the task is being filled in (TaskDetailsCollector).
                        canGoBack = details.state !is TaskDetailsUiModel.State.Process
                        fieldsAdapter.submitList(details.fields)
                        descriptionView?.let { updateDraftsView(it, details.drafts) }
                        details.review?.let { review ->
                            descriptionView?.let { updateReviewView(it, review) }
                        }
                        // null shows the Content state. Limit registers and switches to the limit
                        // frame. Check and Success go through updateCompleteView, which replaces
                        // the List-state view.
                        when (val completion = details.completion) {
                            null -> emptyView.state = EmptyFrameView.State.Content
                            is TaskModel.Completion.Limit -> {
                                updateLimitReachedView(emptyView, completion)
                                emptyView.state = LimitReachedEmptyState
                                // the frame that holds it shows
                                emptyView.isVisible = true
                            }
                            else -> updateCompleteView(emptyView, completion)
                        }
                    }
            }

            lifeCycleScope.launch {
                // Collected only for its side effects. NoInternalSpaceThrowable opens the no-space
                // dialog, and any other error becomes a message. After catch handles an error, the
                // flow ends.
                viewModel.getInputFlow(
                    analyticData.with("task_location_source" to "task_location_source_start"),
                )
                    .catch { throwable ->
                        if (throwable is NoInternalSpaceThrowable) {
                            showNoSpaceDialog()
                        } else {
                            showMessage(CommonMessage.error(throwable))
                        }
                    }
                    .collect { }
            }

            lifeCycleScope.launch {
                // Field updates are handed to FieldsCollector together with the adapter and list.
                viewModel.getUpdateFieldFow()
                    .collect(FieldsCollector(fieldsAdapter, this@TaskProcessScreen, list))
            }

            lifeCycleScope.launch {
                // Keeps the bookmark icon and checked state in step with the stored favorite
                // value.
                viewModel.getFavoriteFlow()
                    .collect { isFavorite ->
                        updateIsFavorite(isFavorite, toolbar)
                    }
            }

            lifeCycleScope.launch {
                // Reached both at start and after retry. An empty list starts a new answer;
                // otherwise the picker opens with nothing preselected.
                viewModel.getDraftListFlow(arguments.taskId)
                    .collect { draftList ->
                        if (draftList.isEmpty()) {
                            viewModel.requestInput(TaskProcessViewModel.Answer.New())
                        } else {
                            showSelectDraftDialog(draftList, null)
                        }
                    }
            }

            lifeCycleScope.launch {
                // Example: Exit with two changes sets canGoBack false, sends the answered event
                // and opens the save dialog; declining deletes the draft, and either choice then
                // leaves. Exit with no changes sets canGoBack true and leaves at once. SendOffline
                // never leaves immediately, because the else-if is skipped, and it opens the
                // offline dialog instead.
                viewModel.getHasChangesFlow().collect { commit ->
                    canGoBack = commit.changes.isEmpty()
                    // A send that could not reach the server offers to keep the draft and leave;
                    // leaving with nothing changed leaves at once.
                    if (commit.reason is TaskProcessViewModel.Commit.Reason.SendOffline) {
                        showDialog(TaskDraftOfflineSaveDialog(ConnectionLostAction(this@TaskProcessScreen)))
                    } else if (canGoBack) {
                        onBackClick()
                    }
                    if (commit.changes.isNotEmpty()) {
                        analyticService.sendTaskAnswered()
                        // Leaving with changes asks whether to keep the draft.
                        if (commit.reason is TaskProcessViewModel.Commit.Reason.Exit) {
                            showDialog(TaskDraftSaveDialog { save ->
                                if (!save) viewModel.onDeleteDraftClick()
                                canGoBack = true
                                onBackClick()
                            })
                        }
                    }
                }
            }

            // Exactly one start request is made: attempt, then draft, then the draft list.
            if (arguments.attemptId != null) {
                viewModel.requestInput(TaskProcessViewModel.Answer.Attempt(arguments.attemptId))
            } else if (arguments.draftId != null) {
                viewModel.requestInput(TaskProcessViewModel.Answer.Draft(arguments.draftId))
            } else {
                viewModel.requestDraftList()
            }
        }

        // Posted so that any focus gained during the first layout is cleared once layout has run.
        root.post {
            (context as? Activity)?.currentFocus?.clearFocus()
        }
        // Runs even without Arguments, as do the open event and the keyboard listener.
        viewModel.request()
        analyticService.sendTaskDetailsOpenEvent()
        // The keyboard listener is registered when this object is built, during onCreate. Closing
        // the keyboard commits input with no follow-up action. The listener is unregistered in
        // onDestroy.
        addLifecycleListener(object : Screen.LifecycleListener {
            val keyboardEvent: Unregistrar = KeyboardVisibilityEvent.registerEventListener(context as Activity) { isOpen ->
                if (isOpen.not()) commitInput { }
            }

            override fun onDestroy() {
                super.onDestroy()
                keyboardEvent.unregister()
            }
        })
    }

    /**
     * Shows the draft row only for a non-empty list. The title uses the selected draft's creation
     * time, and the select link commits input before opening the picker with that draft
     * preselected.
     */
    private fun updateDraftsView(view: View, drafts: TaskDetailsUiModel.Drafts?) {
        val draftContainer = view.findViewById<View>(R.id.draft_container)
        if (drafts != null && drafts.items.isNotEmpty()) {
            draftContainer.isVisible = true
            val title = view.findViewById<TextView>(R.id.title)
            val select = view.findViewById<TextView>(R.id.select)

            val time = timeHandler.getDateWithInTimeAndSeparator(drafts.selected.createdAt)

            title.text = String.format(context.getString(R.string.myteam_tasks_data), time)
            select.setOnClickListener {
                commitInput {
                    showSelectDraftDialog(drafts.items, drafts.selected)
                }
            }
        } else {
            draftContainer.isGone = true
        }
    }

    /**
     * Drafts are listed newest first: drafts made at 10:00 and 12:00 show 12:00 on top. selected's
     * id is preselected, or none when it is null. The last lambda calls onBackClick.
     */
    fun showSelectDraftDialog(drafts: List<TaskDetailsUiModel.Drafts.Draft>, selected: TaskDetailsUiModel.Drafts.Draft?) {
        val items = drafts.sortedByDescending { it.createdAt }
            .map { item ->
                val time = timeHandler.getDateWithInTimeAndSeparator(item.createdAt)
                SelectDraftDialog.Item(item.id, String.format(context.getString(R.string.myteam_tasks_data), time))
            }
        showDialog(
            SelectDraftDialog(
                items,
                selected?.id,
                SelectDraftHandler(selected, this),
                {
                    onBackClick()
                },
            ),
        )
    }

    /**
     * The position is passed to the whole concatenated list unchanged.
     */
    fun scrollTo(list: RecyclerView, position: Int) {
        list.smoothScrollToPosition(position)
    }

    /**
     * Points use the task's maximum both as the plural quantity and as the number shown; for
     * example, max 5 picks the plural form for 5. An empty description is hidden.
     */
    private fun updateTaskDescriptionView(view: View, task: TaskModel) {
        val description = view.findViewById<TextView>(R.id.description)
        val infoLayout = view.findViewById<View>(R.id.info_layout)
        val pointsLayout = view.findViewById<View>(R.id.points_layout)
        val pointsText = view.findViewById<StatusTextView>(R.id.points)

        task.points?.let { points ->
            pointsText.text = context.resources.getQuantityString(
                R.plurals.common_point_number_text,
                points.max,
                points.max,
            )
            pointsLayout.isVisible = true
        } ?: run {
            pointsLayout.isGone = true
        }
        description.toMarkDown(task.description)
        description.isVisible = task.description.isNotEmpty()
        // The info row opens the whole description and the image (measured once laid out); it
        // also holds the points.
        view.doOnLayout {
            // Runs after the header is laid out. info copies infoLayout's visibility before points
            // force infoLayout visible, so a task with points but no extra description shows
            // infoLayout while info stays hidden.
            lifeCycleScope.launch {
                TaskDescriptionUpdate(description, task, infoLayout, this@TaskProcessScreen)
                view.findViewById<View>(R.id.info).isVisible = infoLayout.isVisible
                if (task.points != null) infoLayout.isVisible = true
            }
        }
    }

    /**
     * Status labels cover four statuses; any other status gets an empty text. Reviewer, comment
     * and points are touched only when taskReview is present; otherwise those views keep their
     * layout defaults.
     */
    private fun updateReviewView(view: View, review: TaskDetailsUiModel.Review) {
        val status = view.findViewById<StatusTextView>(R.id.status_text)
        val reviewerLabel = view.findViewById<TextView>(R.id.reviewer_label)
        val reviewerText = view.findViewById<TextView>(R.id.reviewer_text)
        val commentLayout = view.findViewById<View>(R.id.comment_layout)
        val comment = view.findViewById<ExpandableTextView>(R.id.comment_text)
        val points = view.findViewById<StatusTextView>(R.id.points)

        status.text = when (review.status) {
            StatusMaterial.SUCCESS -> context.getString(R.string.common_accepted_status_text)
            StatusMaterial.FAILURE -> context.getString(R.string.common_declined_status_text)
            StatusMaterial.IN_PROGRESS -> context.getString(R.string.common_needs_improvement_status_text)
            StatusMaterial.ON_CHECKING -> context.getString(R.string.common_under_check_text)
            else -> ""
        }
        status.setStatus(review.status)
        review.taskReview?.let { taskReview ->
            reviewerLabel.text = taskReview.user.name.ifEmpty {
                context.getString(
                    when (taskReview.user.type) {
                        TaskDetailsUiModel.Review.User.Type.TypeAdmin -> R.string.tasks_verifying_administrator_text
                        TaskDetailsUiModel.Review.User.Type.TypeIntegration -> R.string.tasks_verifying_integration_text
                        TaskDetailsUiModel.Review.User.Type.TypeDeleted -> R.string.common_comments_user_deleted_text
                        TaskDetailsUiModel.Review.User.Type.TypeManager -> R.string.tasks_verifying_manager_text
                    },
                )
            }
            reviewerText.text = timeHandler.getDateWithTime(taskReview.date)
            reviewerText.isVisible = true
            if (taskReview.text.isNotEmpty()) {
                comment.setText(taskReview.text)
                val expandButton = view.findViewById<TextView>(R.id.expand_button)
                comment.setOnExpandListener(
                    ExpandableTextView.OnExpandListener { _, expanded ->
                        expandButton.isGone = expanded
                    },
                )
                commentLayout.isVisible = true
            } else {
                commentLayout.isGone = true
            }
            val reviewPoints = review.points
            val isAssignedStatus = review.status == StatusMaterial.SUCCESS
            // Example: SUCCESS with value 0 hides the points. SUCCESS with value 3 shows 3 in the
            // success style. Any other status with max 10 shows 10 in the assigned style.
            if (reviewPoints == null) {
                points.isGone = true
            } else {
                if (isAssignedStatus && reviewPoints.value == 0) {
                    points.isGone = true
                } else {
                    if (isAssignedStatus) {
                        points.text = context.resources.getQuantityString(
                            R.plurals.common_point_number_text,
                            reviewPoints.value,
                            reviewPoints.value,
                        )
                        points.setStatus(StatusMaterial.SUCCESS)
                    } else {
                        points.text = context.resources.getQuantityString(
                            R.plurals.common_point_number_text,
                            reviewPoints.max,
                            reviewPoints.max,
                        )
                        points.setStatus(StatusMaterial.ASSIGNED)
                    }
                    points.isVisible = true
                }
            }
        }
    }

    /**
     * The checked state set here is what the next favorite click inverts, so it must always match
     * value.
     */
    fun updateIsFavorite(value: Boolean, toolbar: Toolbar) {
        val favorite = toolbar.menu.findItem(R.id.favorite)
        val checkDrawable = if (value) {
            TintUtils.setDrawableTint(context, R.drawable.ic_bookmark_active, R.color.favoriteActive)
        } else {
            TintUtils.setDrawableTint(context, R.drawable.ic_bookmark, R.color.navBarElement)
        }

        favorite.isChecked = value
        favorite.icon = checkDrawable
    }

    /**
     * The icon is not changed here; it follows getFavoriteFlow's next emission.
     */
    private fun onFavoriteClick(isFavorite: Boolean) {
        viewModel.onFavoriteClick(isFavorite)
        analyticService.sendTaskAddToFavoriteAction()
        if (isFavorite) {
            FavoriteAddedSnackBar(root)
        } else {
            FavoriteRemovedSnackBar(root)
        }
    }

    /**
     * The picked date is stored as a Text input, through the same path as typed text.
     */
    private fun onDateClick(item: FieldModel) {
        showDialog(
            dialog = FieldDateDialog { date ->
                onTextChanged(item, TaskDetailsUiModel.Field.Input.Text(date))
            },
        )
    }

    /**
     * The open event is sent before the dialog and the success event only on a scanned value; scan
     * errors become messages mapped by ScanErrorMapper.
     */
    private fun onScanClick(item: FieldModel) {
        analyticService.sendScanOpenClickEvent()
        showDialog(
            dialog = FieldScanDialog(
                valueCallback = { text ->
                    analyticService.sendScanSuccessEvent()
                    onTextChanged(item, TaskDetailsUiModel.Field.Input.Text(text))
                },
                errorCallback = { error ->
                    showMessage(CommonMessage.error(error, ScanErrorMapper))
                },
            ),
        )
    }

    /**
     * While the task is being filled in, leaving the foreground flushes the focused field's edit,
     * with no further action.
     */
    override fun onPause() {
        if (!canGoBack) {
            commitInput { }
        }
        super.onPause()
    }

    /**
     * Plain back navigation; onBackToTaskClick instead goes back to the "home" target.
     */
    fun onBackClick() {
        navigate(
            Navigation.Back(),
        )
    }

    private fun onBackToTaskClick() {
        navigate(
            Navigation.Back("home"),
        )
    }

    private fun onTextChanged(field: FieldModel, text: TaskDetailsUiModel.Field.Input) {
        setFieldValue(field, text)
    }

    /**
     * Non-chooser fields are ignored. Current option ids are preselected, and the existing comment
     * is kept: an input with options 2 and 5 and comment "x", re-picked as 7, becomes Chooser([7],
     * "x").
     */
    private fun onDropDownClick(item: FieldModel, input: TaskDetailsUiModel.Field.Input.Chooser?) {
        val type = item.type as? FieldModel.Type.Chooser ?: return
        val options = type.options.map { option ->
            FieldDropDownDialog.Option(option.id, option.text)
        }
        val selected = input?.values?.map { it.optionId } ?: emptyList()
        val multi = type.multiple
        showDialog(
            dialog = FieldDropDownDialog(
                options = options,
                selectedIds = selected,
                multiple = multi,
                onSelect = { options ->
                    setFieldValue(
                        item,
                        TaskDetailsUiModel.Field.Input.Chooser(
                            values = options.map { TaskDetailsUiModel.Field.Input.Chooser.Option(it.id) },
                            comment = input?.comment ?: "",
                        ),
                    )
                },
            ),
        )
    }

    /**
     * remove is true when the field already has input; open requires a remote copy as well. One
     * source is chosen: camera, then images, then files. Open and remove are added only for
     * existing input.
     */
    private fun onFileClick(item: FieldModel, input: TaskDetailsUiModel.Field.Input.File?) {
        root.hideKeyboard()
        val type = item.type as? FieldModel.Type.File ?: return
        val title = item.name
        val description = item.hint
        val remove = input != null
        val open = input?.remote != null
        val isImage = type.format == FieldModel.Type.File.Format.Image
        val cameraOnly = type.cameraOnly

        // Free space is measured once, when the dialog opens. Non-image picks under
        // TakeVideoRequiredSpace get the no-space dialog, and a file is accepted only if its size
        // is at most that figure.
        val availableSpace = context.getAvailableSpaceOnDevice()
        val config = SelectFileDialog.Config.Builder()
            .title(title)
            .description(description)
            .retake(remove)
            .checkRequirements { _, proceed ->
                if (!isImage && availableSpace < TakeVideoRequiredSpace) {
                    showNoSpaceDialog()
                } else {
                    proceed()
                }
            }
            .validate { size -> size <= availableSpace }

        if (remove && open) {
            config.open()
        }

        if (cameraOnly) {
            config.camera()
        } else if (isImage) {
            config.images()
        } else {
            config.files()
        }
        if (remove) {
            config.remove()
        }

        // A null path clears the field; otherwise the new local file replaces the input with no
        // remote copy.
        val configBuilder = config.build()
        val dialogHandler = SelectFileDialog(
            config = configBuilder,
            handler = { path ->
                setFieldValue(item, path?.let { TaskDetailsUiModel.Field.Input.File(local = it, remote = null) })
            },
            onOpen = { input?.let { onOpenFileClick(it) } },
        )
        // With one configured action, it runs directly without the chooser. For example, a
        // camera-only field with no input configures only camera().
        if (configBuilder.types.size == 1) {
            dialogHandler.onClick(context, configBuilder.types.first())
        } else {
            showDialog(dialogHandler)
        }
    }

    private fun showNoSpaceDialog() {
        showDialog(NoSpaceLeftDialog())
    }

    fun onOpenFileClick(file: TaskDetailsUiModel.Field.Input.File) {
        val url = file.remote?.url ?: file.local
        val ext = url.substringAfterLast(".").substringBefore("?").trim('/')
        when {
            LimitConstant.supportedExtensionDocumentPdf.contains(ext) -> {
                navigate(
                    BaseRouter.toPdfScreen(url),
                )
            }
            LimitConstant.supportedExtensionImageJpgJpegPng.contains(ext) -> {
                navigate(
                    BaseRouter.toFullImageScreen(Image(url)),
                )
            }
            else -> {
                navigate(
                    Navigation.Url(url),
                )
            }
        }
    }

    /**
     * Only with Arguments: the link is built from the module id, the tasks tab and the task id.
     */
    private fun onShareClick() {
        (arguments as? Arguments)?.let { arguments ->
            val link = TasksFormatter().formatWebUrl(
                TasksFormatterArguments(
                    module.id,
                    WebUrlConsts.Tab.TASKS,
                    arguments.taskId,
                ),
            )
            analyticService.sendShareClick()
            navigate(BaseRouter.toShareLink(link))
        }
    }

    /**
     * The single route from the screen to onFieldChanged; a null input clears the field's value.
     */
    fun setFieldValue(
        field: FieldModel,
        input: TaskDetailsUiModel.Field.Input? = null,
        error: TaskDetailsUiModel.Field.Error? = null,
    ) {
        viewModel.onFieldChanged(field, input, error)
    }

    /**
     * All three cases use the same layout with back wired to "home". Check also sends the
     * run-again event, Success sets its own title, and Limit shows the remaining time with retry
     * hidden. The built view replaces the List-state view and that state is switched on.
     */
    fun updateCompleteView(emptyView: EmptyFrameView, completion: TaskModel.Completion) {
        val view = when (completion) {
            is TaskModel.Completion.Check -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.frame_task_complete_check, emptyView, false).apply {
                        findViewById<View>(R.id.back).setOnClickListener {
                            onBackToTaskClick()
                        }
                        val retry = findViewById<View>(R.id.retry)
                        retry.setOnClickListener {
                            analyticService.sendRunTaskAgainEvent()
                            onRetryClick()
                        }
                        findViewById<TextView>(R.id.description).text =
                            completion.text
                        retry.isVisible = completion.retry
                    }
            }
            is TaskModel.Completion.Success -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.frame_task_complete_check, emptyView, false).apply {
                        findViewById<View>(R.id.back).setOnClickListener {
                            onBackToTaskClick()
                        }
                        val retry = findViewById<View>(R.id.retry)
                        retry.setOnClickListener {
                            onRetryClick()
                        }
                        findViewById<TextView>(R.id.title).text =
                            context.getString(R.string.tasks_success_title)
                        findViewById<TextView>(R.id.description).text =
                            completion.text
                        retry.isVisible = completion.retry
                    }
            }
            is TaskModel.Completion.Limit -> {
                LayoutInflater.from(context).inflate(R.layout.frame_task_complete_check, emptyView, false).apply {
                    findViewById<View>(R.id.back).setOnClickListener {
                        onBackToTaskClick()
                    }
                    val retry = findViewById<View>(R.id.retry)
                    retry.setOnClickListener {
                        onRetryClick()
                    }
                    findViewById<TextView>(R.id.description).text =
                        getRemainingTime(completion.type)
                    retry.isGone = true
                }
            }
        }
        emptyView.setStateView(EmptyFrameView.State.List, view)
        emptyView.state = EmptyFrameView.State.List
    }

    /**
     * Only registers the frame under LimitReachedEmptyState; the caller switches the state and
     * visibility.
     */
    fun updateLimitReachedView(emptyView: EmptyFrameView, completion: TaskModel.Completion) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.frame_task_complete_limit, emptyView, false).apply {
                findViewById<View>(R.id.back).setOnClickListener {
                    onBackToTaskClick()
                }
                findViewById<TextView>(R.id.description).text = when (completion) {
                    is TaskModel.Completion.Check -> completion.text
                    is TaskModel.Completion.Limit -> getRemainingTime(completion.type)
                    is TaskModel.Completion.Success -> completion.text
                }
            }
        emptyView.setStateView(LimitReachedEmptyState, view)
    }

    /**
     * Starts over through the draft-list collector, which either starts a new answer or opens the
     * picker.
     */
    private fun onRetryClick() {
        viewModel.requestDraftList()
    }

    /**
     * The limit period picks the rounding unit; for example, Week rounds to weeks. The lowercased
     * result is placed into the come-back hint.
     */
    private fun getRemainingTime(type: TaskModel.Completion.Limit.Type): String {
        val rounded = when (type) {
            TaskModel.Completion.Limit.Type.Day -> ElberexTimeHandler.Round.Day
            TaskModel.Completion.Limit.Type.Month -> ElberexTimeHandler.Round.Month
            TaskModel.Completion.Limit.Type.Week -> ElberexTimeHandler.Round.Week
        }
        val remainingTime = timeHandler.getRoundRemainingTime(rounded).lowercase()
        return String.format(context.getString(R.string.tasks_come_back_at_hint_text), remainingTime)
    }

    /**
     * The focused EditText is captured before the keyboard is hidden. Focus is then cleared inside
     * the coroutine and onCommit is posted after it, behind the commit that the field posts on
     * losing focus, so the field's pending edit is handled before whatever onCommit does with the
     * fields.
     */
    private fun commitInput(onCommit: () -> Unit) {
        // Only an EditText focus is captured; any other focused view is left as is.
        val selectedEditView = (context as Activity).currentFocus as? EditText
        root.hideKeyboard()
        lifeCycleScope.launch {
            selectedEditView?.clearFocus()
            root.post { onCommit.invoke() }
        }
    }

    /**
     * While the task is being filled in, back is refused. It instead commits the input with the
     * Exit reason, and hasChangesFlow's changes decide: none leave at once, some ask whether to
     * keep the draft.
     */
    override fun canGoBack(): Boolean {
        if (!canGoBack) {
            commitInput {
                viewModel.onCommitChanges(TaskProcessViewModel.Commit.Reason.Exit())
            }
        }
        // Returns the value from before the commit, so while filling in, this returns false and
        // leaving happens later through the has-changes collector.
        return canGoBack
    }

    /**
     * Marker type matched by the input flow's catch to show the no-space dialog instead of an
     * error message.
     */
    class NoInternalSpaceThrowable : Throwable()

    companion object {
        /**
         * 200 × 1024 × 1024 = 209,715,200 bytes; the minimum free space needed before a non-image
         * file is picked.
         */
        const val TakeVideoRequiredSpace: Long = 200L * 1024 * 1024
    }
}
