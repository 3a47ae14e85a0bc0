/*
 * Drives a task screen: request() fetches the task into taskFlow, and each Answer request combined
 * with it builds a TaskDetailsUiModel from a reviewed attempt, a stored draft or a new draft, kept
 * in the replayed processFlow. onFieldChanged sends each edit to validation, whose results return
 * on updateFieldFlow, and to the current draft, where the answer is saved or deleted and differing
 * edits are counted for getHasChangesFlow. onSendClick checks required fields, uploads local
 * files, may ask for an end location, sends the answers and then deletes the draft. taskFlow keeps
 * no replay, so its combines see only tasks emitted while they collect.
 */
package com.elberex.tasks.screens.process

import androidx.lifecycle.viewModelScope
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.commonresources.data.api.Image
import com.elberex.core.dialogs.UploadDialog
import com.elberex.core.events.AppEventBus
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.screens.viewmodel.edit
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.CodeException
import com.elberex.core.services.FileUploadApiService
import com.elberex.core.services.analytics.AnalyticData
import com.elberex.core.services.analytics.with
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.favorites.taskFavorite
import com.elberex.core.services.geolocation.LocationService
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.data.model.TaskAnswerModel
import com.elberex.tasks.data.model.TaskDraftModel
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.repository.TaskDraftRepository
import com.elberex.tasks.data.repository.TaskRepository
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel.Field
import com.elberex.tasks.screens.process.dialogs.GeolocationRequestDialog
import com.elberex.tasks.screens.process.dialogs.GeolocationRetryDialog
import com.elberex.tasks.screens.process.dialogs.GeolocationUnavailableDialog
import com.elberex.tasks.services.TasksAnalyticService
import com.elberex.common_utils.navigation.Navigation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

class TaskProcessViewModel(
    val taskRepository: TaskRepository,
    private val filesApi: FileUploadApiService,
    private val geolocationService: LocationService,
    private val favoriteRepository: FavoritesService,
    val isNewEntityRepository: IsNewEntityRepository,
    val draftRepository: TaskDraftRepository,
    private val supportRepository: SupportRepository,
    val appEventBus: AppEventBus,
    private val tasksAnalyticService: TasksAnalyticService
) :
    ElberexViewModel() {

    /**
     * Where the screen's inputs come from: an earlier attempt with its review, a stored draft, or
     * a draft created on the spot.
     */
    sealed class Answer {

        class Attempt(
            val attemptId: Int
        ) : Answer()

        class Draft(val draftId: Int) : Answer()
        class New : Answer()
    }

    /**
     * Each emission makes getTaskFlow fetch the task again; with no replay, an emission made while
     * getTaskFlow is not being collected is lost.
     */
    private val request = MutableSharedFlow<Unit>()
    /**
     * Requests are replayed to the combines that take them, which start collecting after the
     * screen's first request.
     */
    private val requestInputFlow = MutableSharedFlow<Answer>(replay = 1)
    /**
     * Written by onFieldChanged and read only by getValidateFieldEvent.
     */
    private val validateInputFieldFlow = MutableSharedFlow<Field>()
    /**
     * Carries fields with freshly computed errors to the screen, from single-field validation and
     * from a send blocked by errors.
     */
    private val updateFieldFlow = MutableSharedFlow<List<Field>>()
    private val updateFavoriteFlow = MutableSharedFlow<Boolean>()
    /**
     * Fed only by getTaskFlow; every combine below waits for a task here before it produces
     * anything.
     */
    private val taskFlow = MutableSharedFlow<TaskModel>()

    /**
     * Replays the last published model, so onSendClick's first() gets it at once, or suspends
     * until getInputFlow has published one.
     */
    private val processFlow = MutableSharedFlow<TaskDetailsUiModel>(replay = 1)

    /**
     * No replay: a reason emitted while getHasChangesFlow is not collected never becomes a Commit.
     */
    private val requestCommitFlow = MutableSharedFlow<Commit.Reason>()
    /**
     * Read by getDraftDeleteFlow, which deletes whichever draft was emitted last; a request made
     * before any draft exists is dropped.
     */
    private val requestDeleteDraftFlow = MutableSharedFlow<Unit>()
    /**
     * Replay 1 lets a draft list request made before getDraftListFlow starts still reach it.
     */
    private val requestDraftListFlow = MutableSharedFlow<Unit>(replay = 1)
    /**
     * The draft now being edited, emitted each time one is loaded or created; it is not re-emitted
     * after answers are saved.
     */
    private val draftFlow = MutableSharedFlow<TaskDraftModel>()

    /**
     * Nullable so that a draft switch can first push null, which getDraftUpdateField ignores,
     * instead of pairing the new draft with the previous draft's last edit.
     */
    private val updateDraftFieldFlow = MutableSharedFlow<Field?>()

    /**
     * Changes since the current draft was loaded or created; emptied on each switch and grown by
     * one Change.Field per edit that differs from the stored answer.
     */
    private val draftChangedFlow = MutableStateFlow<List<Commit.Change>>(arrayListOf())

    /**
     * Seconds since the epoch when this view model was built, compared with the task's offline
     * save time.
     */
    private val metricTaskStartTime = System.currentTimeMillis() / 1000

    private val draftDeleteScope = CoroutineScope(Dispatchers.IO)

    /**
     * Validation maps this to Field.Error.IsRequired.
     */
    class IsFieldRequiredThrowable : Throwable()
    /**
     * Holds only the fields that carry an error; onSendClick hands them to updateFieldFlow.
     */
    class ValidateFieldFailedThrowable(val fields: List<Field>) : Throwable()

    init {
        // Each draft deletion runs on its own IO scope, not on viewModelScope, so clearing the view
        // model does not cancel a pending delete. Commit requests are emitted on this same scope.
        viewModelScope.launch { getDraftDeleteFlow().collect() }
        // These collectors live as long as viewModelScope, so edits are validated and saved into
        // the draft even when the screen collects none of the result flows.
        viewModelScope.launch { getValidateFieldEvent().collect() }
        viewModelScope.launch { getDraftUpdateField().collect() }
    }

    /**
     * Cold: the screen collects it, and each request() then fetches the task and forwards it to
     * taskFlow; moduleId is used only for new tasks.
     */
    fun getTaskFlow(moduleId: Int, taskId: Int): Flow<TaskModel> =
        request.map { taskRepository.getTask(taskId) }
            .onEach { task ->
                taskFlow.emit(task)
                // Elvis binds before the comparison, so a task with no offline record counts as 0;
                // saved at 1000 s with this screen opened at 900 s, the download event is sent.
                if (task.offline?.saveAt ?: 0 > metricTaskStartTime) {
                    tasksAnalyticService.sendTaskDownloaded()
                }

                // New tasks are passed to taskFlowIsNewLambda on the IO dispatcher before the next
                // request is handled.
                if (task.isNew) {
                    withContext(Dispatchers.IO) {
                        taskFlowIsNewLambda(this@TaskProcessViewModel, moduleId, task)
                    }
                }
            }

    /**
     * Combine reruns on either input, so a fresh task or a fresh Answer each rebuilds the whole
     * model; every result is also stored in processFlow.
     */
    fun getInputFlow(analyticData: AnalyticData): Flow<TaskDetailsUiModel> = taskFlow
        .combine(requestInputFlow) { task, request ->
            when (request) {

                is Answer.Attempt -> {
                    // Answers arrive keyed by field id; a field with no stored value gets a null
                    // input.
                    val answers = taskRepository.getAnswers(request.attemptId)
                    val inputs = answers.fields.associateBy(
                        keySelector = { it.id },
                        valueTransform = { field ->
                            val input: Field.Input? = when (val value = field.value) {
                                is TaskAnswerModel.Field.Input.Chooser -> {
                                    Field.Input.Chooser(
                                        value.values.map {
                                            Field.Input.Chooser.Option(
                                                it.id
                                            )
                                        },
                                        value.comment.orEmpty()
                                    )
                                }
                                is TaskAnswerModel.Field.Input.File -> {
                                    // A sent file exists only remotely: its local path and name
                                    // are empty, so checkRequired accepts it through remote and
                                    // uploadFiles skips it.
                                    Field.Input.File(
                                        "",
                                        Field.Input.File.Remote(value.url, value.token),
                                        "",
                                        value.size,
                                        value.location?.let {
                                            Field.Input.File.Geolocation(
                                                it.lat,
                                                it.lng,
                                                it.time
                                            )
                                        }
                                    )
                                }
                                is TaskAnswerModel.Field.Input.Text -> {
                                    Field.Input.Text(
                                        value.value
                                    )
                                }
                                null -> null
                            }
                            input
                        }
                    )

                    // Fields follow the task's own order, so answers for ids the task no longer
                    // has are dropped; the review's attemptId is later sent back to resubmit this
                    // attempt.
                    TaskDetailsUiModel(
                        task = task,
                        fields = task.fields.map { field ->
                            Field(field = field, input = inputs[field.id], null)
                        },
                        review = answers.run {
                            TaskDetailsUiModel.Review(
                                attemptId = request.attemptId,
                                status = status.status,
                                points = points?.let {
                                    TaskDetailsUiModel.Review.Points(
                                        current = it.value,
                                        total = it.max
                                    )
                                },
                                comment = comment?.toUiModel(),
                                fields = fields.map {
                                    TaskDetailsUiModel.Review.FieldReview(
                                        id = it.id,
                                        comments = it.comments.map { it.toUiModel() }
                                    )
                                }
                            )
                        },
                        state = TaskDetailsUiModel.State.Process(),
                        startLocation = null,
                        drafts = null
                    )
                }

                is Answer.Draft -> {
                    val draft = withContext(Dispatchers.IO) {
                        draftRepository.getDraft(request.draftId)
                    }

                    // With duplicate ids the last answer wins.
                    val answers = draft.answers.associateBy { it.id }

                    // Any mismatch between stored answer and field leaves that field empty instead
                    // of failing the whole draft.
                    val fields = task.fields.map { field ->
                        val answer = answers[field.id] ?: return@map Field(field, null, null)
                        // An answer whose name or type no longer fits the field is ignored.
                        if (!isSameType(
                                answer = answer,
                                field = field
                            )
                        ) {
                            return@map Field(field, null, null)
                        }

                        val input: Field.Input? = when (field.type) {
                            is FieldModel.Type.Chooser -> {
                                // Stored option ids are turned back into Int option ids.
                                val input = answer.input as? TaskDraftModel.Answer.Input.Chooser
                                    ?: return@map Field(field, null, null)
                                Field.Input.Chooser(
                                    values = input.values.map { Field.Input.Chooser.Option(it.toInt()) },
                                    comment = input.comment.orEmpty()
                                )
                            }
                            is FieldModel.Type.File -> {
                                val input = answer.input as? TaskDraftModel.Answer.Input.File
                                    ?: return@map Field(field, null, null)
                                Field.Input.File(
                                    local = input.path,
                                    remote = null,
                                    size = input.size,
                                    name = input.name,
                                    geolocation = input.location?.let {
                                        Field.Input.File.Geolocation(
                                            it.lat,
                                            it.lng,
                                            it.time
                                        )
                                    }
                                )
                            }
                            else -> {
                                // Only Text remains here, since Chooser and File are handled
                                // above.
                                val input = answer.input as? TaskDraftModel.Answer.Input.Text
                                    ?: return@map Field(field, null, null)
                                Field.Input.Text(
                                    value = input.value
                                )
                            }
                        }

                        return@map Field(field, input, null)
                    }
                    // The draft's start location becomes the start location sent with the answers.
                    val startLocation = draft.startLocation?.let {
                        TaskDetailsUiModel.Location(
                            it.lat,
                            it.lng,
                            it.time
                        )
                    }
                    // Lists every draft of the task plus the one now open.
                    val drafts = TaskDetailsUiModel.Drafts(
                        drafts = draftRepository.getDraftListByTaskId(task.id)
                            .map { TaskDetailsUiModel.Drafts.Draft(it.id, it.name, it.createdAt) },
                        current = TaskDetailsUiModel.Drafts.Draft(
                            draft.id,
                            draft.name,
                            draft.createdAt
                        )
                    )

                    // Order matters: the null must reach getDraftUpdateField before the new draft,
                    // or the last edit of the previous draft would be written into this one and
                    // counted as a change.
                    updateDraftFieldFlow.emit(null)
                    draftChangedFlow.emit(ArrayList())
                    draftFlow.emit(draft)

                    TaskDetailsUiModel(
                        task = task,
                        fields = fields,
                        startLocation = startLocation,
                        drafts = drafts,
                        state = TaskDetailsUiModel.State.Process(),
                        review = null
                    )
                }

                is Answer.New -> {
                    // At the limit no draft is created and no fields are shown, only the Limit
                    // state.
                    if (task.isLimitReached) {
                        return@combine TaskDetailsUiModel(
                            task = task,
                            fields = emptyList(),
                            startLocation = null,
                            drafts = null,
                            state = TaskDetailsUiModel.State.Limit(false),
                            review = null
                        )
                    }
                    // With required true, a user who refuses leaves the screen and first() never
                    // returns, so this request produces no model.
                    val location = if (task.geolocation?.onStart == true) {
                        getLocationFlow(true, analyticData.with("task_title" to task.name)).first()
                    } else {
                        null
                    }

                    // The new draft stores the start location when one was taken.
                    val draft = withContext(Dispatchers.IO) {
                        draftRepository.createDraft(
                            task,
                            location?.let { TaskDraftModel.Geolocation(it.lat, it.lng, it.time) }
                        )
                    }

                    // The list is left empty here; the current draft alone is shown.
                    val drafts = TaskDetailsUiModel.Drafts(
                        drafts = emptyList(),
                        current = TaskDetailsUiModel.Drafts.Draft(
                            draft.id,
                            draft.name,
                            draft.createdAt
                        )
                    )

                    updateDraftFieldFlow.emit(null)
                    draftChangedFlow.emit(ArrayList())
                    draftFlow.emit(draft)

                    TaskDetailsUiModel(
                        task = task,
                        fields = task.fields.map { Field(it, null, null) },
                        startLocation = location,
                        drafts = drafts,
                        state = TaskDetailsUiModel.State.Process(),
                        review = null
                    )
                }
            }
        }
        .onEach { processFlow.emit(it) }

    /**
     * Exposed as the mutable flow itself, replaying the last model.
     */
    fun getProcessTaskFlow() = processFlow

    fun getUpdateFieldFow() = updateFieldFlow

    /**
     * Only non-empty text is checked on the server; a successful check clears the error, while
     * chooser, file and empty inputs keep the error the caller passed.
     */
    private fun getValidateFieldEvent(): Flow<Unit> = taskFlow
        .combine(validateInputFieldFlow) { task, field ->
            val error = try {
                when (val input = field.input) {
                    is Field.Input.Text -> if (input.value.isNotEmpty()) {
                        // Failures come back as exceptions, mapped in the catch below.
                        taskRepository.isFieldValid(
                            taskId = task.id,
                            fieldId = field.field.id,
                            value = input.value
                        )
                        null
                    } else {
                        null
                    }
                    is Field.Input.Chooser -> field.error
                    is Field.Input.File -> field.error
                    null -> field.error
                }
            } catch (e: Throwable) {
                // CodeException keeps its exception inside the error; any exception not listed
                // leaves the field without an error.
                when (e) {
                    is IsFieldRequiredThrowable -> Field.Error.IsRequired()
                    is CodeException -> Field.Error.NotValidInput(e)
                    is IllegalStateException -> Field.Error.NotValidInput()
                    else -> null
                }
            }
            // Sent as a one-element list so the screen can use the same path as multi-field
            // updates.
            updateFieldFlow.emit(
                listOf(
                    Field(
                        field = field.field,
                        input = field.input,
                        error = error
                    )
                )
            )
        }

    /**
     * Pairs the current draft with each edit, marks a change, then saves or deletes that field's
     * answer; edits made before a draft exists wait until one arrives.
     */
    private fun getDraftUpdateField(): Flow<Unit> = draftFlow
        .combineTransform(updateDraftFieldFlow) { draft, field ->
            if (field == null) return@combineTransform

            // Example: a Chooser with multiple set is stored as MULTIPLE_CHOICE, a Text field with
            // Phone format as PHONE.
            val type = when (val type = field.field.type) {
                is FieldModel.Type.Chooser -> if (type.multiple) {
                    TaskDraftModel.Answer.Type.MULTIPLE_CHOICE
                } else {
                    TaskDraftModel.Answer.Type.SINGLE_CHOICE
                }

                is FieldModel.Type.Text -> when (type.format) {
                    FieldModel.Type.Text.Format.Text -> TaskDraftModel.Answer.Type.TEXT
                    FieldModel.Type.Text.Format.Number -> TaskDraftModel.Answer.Type.NUMBER
                    FieldModel.Type.Text.Format.Date -> TaskDraftModel.Answer.Type.DATE
                    FieldModel.Type.Text.Format.Phone -> TaskDraftModel.Answer.Type.PHONE
                    FieldModel.Type.Text.Format.Email -> TaskDraftModel.Answer.Type.EMAIL
                }

                is FieldModel.Type.File -> when (type.format) {
                    FieldModel.Type.File.Format.Image -> TaskDraftModel.Answer.Type.IMAGE
                    FieldModel.Type.File.Format.All -> TaskDraftModel.Answer.Type.FILE
                }
            }

            val input = when (val input = field.input) {
                is Field.Input.Chooser -> TaskDraftModel.Answer.Input.Chooser(
                    id = field.field.id,
                    values = input.values.map { it.optionId },
                    comment = input.comment
                )
                is Field.Input.File -> TaskDraftModel.Answer.Input.File(
                    id = field.field.id,
                    name = input.name,
                    path = input.local,
                    size = input.size,
                    location = input.geolocation?.let {
                        TaskDraftModel.Geolocation(
                            it.lat,
                            it.lng,
                            it.time
                        )
                    }
                )
                is Field.Input.Text -> TaskDraftModel.Answer.Input.Text(
                    id = field.field.id,
                    value = input.value
                )
                null -> null
            }

            // Compared with the answer the draft had when emitted, not the last saved one, so
            // every edit that differs from it adds another Change even for the same field.
            val old = draft.answers.associateBy { it.id }[field.field.id]?.input
            if (input != old) {
                draftChangedFlow.edit { this + Commit.Change.Field() }
            }

            // A chooser with only a comment still counts as filled; a file counts as empty when it
            // has no local path, even if it has a remote one.
            val isFieldEmpty = when (val input = field.input) {
                is Field.Input.Chooser -> input.values.isEmpty() && input.comment.isEmpty()
                is Field.Input.File -> input.local.isEmpty()
                is Field.Input.Text -> input.value.isEmpty()
                null -> true
            }

            // A failed save or delete is only printed, so the collector keeps running for later
            // edits.
            runCatching {
                withContext(Dispatchers.IO) {
                    // An emptied field drops its stored answer instead of saving a blank one
                    if (input == null || isFieldEmpty) {
                        draftRepository.deleteAnswer(draft.id, field.field.id)
                    } else {
                        draftRepository.saveAnswer(
                            draft.id,
                            TaskDraftModel.Answer(field.field.id, field.field.name, type, input)
                        )
                    }
                }
            }.onFailure { it.printStackTrace() }

            // Emits once per handled edit so the init collector has something to consume.
            emit(Unit)
        }

    /**
     * flatMapLatest binds delete requests to the newest draft; each request launches its own
     * delete on draftDeleteScope.
     */
    private fun getDraftDeleteFlow() = draftFlow
        .flatMapLatest { draft ->
            requestDeleteDraftFlow.map {
                draftDeleteScope.launch { draftRepository.deleteDraft(draft.id) }
            }
        }

    /**
     * Snapshots the changes at the moment a reason arrives; an empty list means nothing was edited
     * since the draft was loaded.
     */
    fun getHasChangesFlow(): Flow<Commit> = requestCommitFlow
        .map { Commit(changes = draftChangedFlow.value, reason = it) }

    fun requestDraftList() {
        viewModelScope.launch {
            requestDraftListFlow.emit(Unit)
        }
    }

    /**
     * Reads drafts by the taskId argument, not the emitted task's id; a task at its limit yields
     * an empty list.
     */
    fun getDraftListFlow(taskId: Int): Flow<List<TaskDetailsUiModel.Drafts.Draft>> = taskFlow
        .combine(requestDraftListFlow) { task, _ ->
            if (task.isLimitReached) return@combine emptyList()
            withContext(Dispatchers.IO) {
                draftRepository.getDraftListByTaskId(taskId)
                    .map { TaskDetailsUiModel.Drafts.Draft(it.id, it.name, it.createdAt) }
            }
        }

    /**
     * Each toggle writes a favorite record built from the current task's id, name and original
     * image, then emits the new value back.
     */
    fun getFavoriteFlow() =
        taskFlow.combine(updateFavoriteFlow) { task, favorite ->
            val bean: FavoriteOfflineBean = taskFavorite(
                task.id,
                task.name,
                task.image?.origin?.let { Image(it.url) },
                favorite
            )
            withContext(Dispatchers.IO) {
                favoriteRepository.updateFavorite(bean)
            }
            favorite
        }

    /**
     * The location, through [GeolocationRequestDialog] (it asks for the permission, then waits for
     * a fix). A refusal or the location switched off shows [GeolocationUnavailableDialog], another
     * error [GeolocationRetryDialog]: each tries again, or leaves the task when the location is
     * [required] (else goes on without it).
     */
    fun getLocationFlow(
        required: Boolean,
        analyticData: AnalyticData? = null
    ): Flow<TaskDetailsUiModel.Location?> = flow {
        // Completed once; a later complete call after the first has no effect.
        val deferred = CompletableDeferred<TaskDetailsUiModel.Location?>()
        // The lambda is declared lateinit so that its dialogs can call it again.
        lateinit var requestLocation: (CoroutineScope) -> Unit
        // Each call opens a new request dialog, so retries start the whole permission and fix
        // sequence again.
        requestLocation = { scope ->
            dialog(GeolocationRequestDialog(scope, geolocationService, { location ->
                deferred.complete(
                    TaskDetailsUiModel.Location(location.lat, location.lng, (System.currentTimeMillis() / 1000).toInt())
                )
            }) { error ->
                val onBack: () -> Unit = { if (required) navigate(Navigation.Back()) else deferred.complete(null) }
                dialog(
                    if (error is LocationService.PermissionDeniedException || error is LocationService.GpsDisabledException) {
                        GeolocationUnavailableDialog(required, error is LocationService.GpsDisabledException, { requestLocation(scope) }, onBack)
                    } else {
                        // its retry closes it, which calls back too
                        var retried = false
                        GeolocationRetryDialog(required, { retried = true; requestLocation(scope) }) { if (!retried) onBack() }
                    }
                )
            })
        }
        // Dialogs run on viewModelScope rather than on the collector's scope.
        requestLocation(viewModelScope)
        // Suspends until a location or null arrives; when the screen is left because the location
        // was required, nothing is emitted.
        emit(deferred.await())
    }

    /**
     * The task is fetched only if getTaskFlow is being collected at this moment.
     */
    fun request() {
        viewModelScope.launch {
            request.emit(Unit)
        }
    }

    /**
     * Kept by requestInputFlow's replay, so getInputFlow uses it even if it starts collecting
     * later.
     */
    fun requestInput(type: Answer) {
        viewModelScope.launch {
            requestInputFlow.emit(type)
        }
    }

    /**
     * The same field goes to validation and to draft saving; the validation result comes back on
     * updateFieldFlow.
     */
    fun onFieldChanged(field: FieldModel, input: Field.Input?, error: Field.Error?) {
        viewModelScope.launch {
            val changed = Field(field, input, error)
            validateInputFieldFlow.emit(changed)
            updateDraftFieldFlow.emit(changed)
        }
    }

    /**
     * Order: required check, error check, upload, error check on upload results, end location,
     * send; the first failing step ends the attempt.
     */
    fun onSendClick(fields: List<Field>, analyticData: AnalyticData) {
        viewModelScope.launch {
            try {
                // The latest model, which supplies the task, its review and its start location.
                val task = processFlow.first()
                val checked = checkRequired(fields)
                checkErrors(checked)
                val uploaded = uploadFiles(checked)
                checkErrors(uploaded)
                // The end location is required, so a refusal leaves the screen instead of sending.
                val sendLocation = if (task.task.geolocation?.onEnd == true) {
                    getLocationFlow(true, analyticData).first()
                } else {
                    null
                }
                // Publishes either the Sent model or the same model with server-side field errors.
                processFlow.emit(sendAnswers(task, uploaded, sendLocation))
            } catch (e: ValidateFieldFailedThrowable) {
                // Network failures, including an UnknownHostException thrown by uploadFiles, land
                // in the IOException branch below.
                updateFieldFlow.emit(e.fields)
            } catch (e: IOException) {
                // the server is out of reach: the screen offers to keep the draft
                requestCommitFlow.emit(Commit.Reason.SendOffline())
            }
        }
    }

    /**
     * Builds the answer list and geolocation from the checked fields and sends them, resubmitting
     * the review's attempt when there is one.
     */
    private suspend fun sendAnswers(
        task: TaskDetailsUiModel,
        fields: List<Field>,
        sendLocation: TaskDetailsUiModel.Location?
    ): TaskDetailsUiModel {
        // Unanswered fields are left out: a chooser without options even if it has a comment, a
        // file not yet uploaded, and empty text.
        val inputs = fields.mapNotNull { field ->
            when (val input = field.input) {
                is Field.Input.Chooser -> if (input.values.isNotEmpty())
                    TaskAnswerModel.Field.Input.Chooser(
                        id = field.field.id,
                        values = input.values.map { TaskAnswerModel.Field.Input.Chooser.Option(it.optionId) },
                        comment = input.comment.trim()
                    ) else null
                is Field.Input.File -> input.remote?.let {
                    TaskAnswerModel.Field.Input.File(
                        id = field.field.id,
                        name = input.name,
                        token = it.token,
                        size = input.size,
                        location = input.geolocation?.let {
                            TaskAnswerModel.Field.Input.File.Geolocation(
                                it.lat,
                                it.lng,
                                it.time
                            )
                        }
                    )
                }
                is Field.Input.Text -> if (input.value.isNotEmpty())
                    TaskAnswerModel.Field.Input.Text(
                        id = field.field.id,
                        value = input.value.trim()
                    ) else null
                null -> null
            }
        }
        // Time comes from the start location only, 0 when there is none.
        val geolocation = TaskAnswerModel.Geolocation(
            start = task.startLocation?.let {
                TaskAnswerModel.Geolocation.Location(
                    lat = it.lat,
                    lon = it.lng
                )
            },
            end = sendLocation?.let {
                TaskAnswerModel.Geolocation.Location(
                    lat = it.lat,
                    lon = it.lng
                )
            },
            time = task.startLocation?.time ?: 0
        )
        if (task.review != null) {
            tasksAnalyticService.sendAnswerSendEvent()
        } else {
            tasksAnalyticService.sendAnswerSendEvent()
        }

        // Success yields the task returned by the server; a null reply is thrown as
        // NullPointerException instead of producing a model.
        return try {
            taskRepository
                .sendAnswer(
                    taskId = task.task.id,
                    attemptId = task.review?.attemptId,
                    answers = inputs,
                    location = geolocation
                )
                ?.let {
                    // sent: the answer's draft goes
                    requestDeleteDraftFlow.emit(Unit)
                    TaskDetailsUiModel(
                        task = it,
                        fields = fields,
                        startLocation = task.startLocation,
                        state = TaskDetailsUiModel.State.Sent(),
                        drafts = task.drafts,
                        review = task.review
                    )
                } ?: throw NullPointerException()
        } catch (e: TaskRepository.SendFieldErrorThrowable) {
            // The server named invalid fields: those ids get NotValidInput, all others lose their
            // error, and the state stays as it was.
            TaskDetailsUiModel(
                task = task.task,
                fields = fields.map { field ->
                    Field(
                        field = field.field,
                        input = field.input,
                        error = if (e.errorIds.contains(field.field.id))
                            Field.Error.NotValidInput()
                        else
                            null
                    )
                },
                startLocation = task.startLocation,
                state = task.state,
                drafts = task.drafts,
                review = task.review
            )
        }
    }

    /**
     * Throws when any field carries an error, whatever its kind.
     */
    @Throws(ValidateFieldFailedThrowable::class)
    private fun checkErrors(processFields: List<Field>) {
        val fields = processFields.filter { it.error != null }
        if (fields.isNotEmpty()) throw ValidateFieldFailedThrowable(fields)
    }

    /**
     * Recomputes every error from scratch, so non-required fields lose earlier validation errors.
     * Example: a required chooser holding only a comment gets IsRequired.
     */
    private fun checkRequired(fields: List<Field>): List<Field> {
        val errors = LinkedHashMap<Int, Field.Error>()
        return fields.map { task ->
            val error = if (task.field.isRequired) {
                when (val input = task.input) {
                    is Field.Input.Chooser -> {
                        if (input.values.isEmpty()) Field.Error.IsRequired() else null
                    }
                    is Field.Input.File -> {
                        if (input.remote == null && input.local.isEmpty()) Field.Error.IsRequired() else null
                    }
                    is Field.Input.Text -> {
                        if (input.value.isEmpty()) Field.Error.IsRequired() else null
                    }
                    null -> Field.Error.IsRequired()
                }
            } else {
                null
            }
            if (error != null) {
                errors[task.field.id] = error
            }
            Field(
                field = task.field,
                input = task.input,
                error = error
            )
        }
    }

    /**
     * Uploads every file field that has no remote copy yet and merges the results back by field
     * id.
     */
    private suspend fun uploadFiles(fields: List<Field>): List<Field> {
        val local = fields
            .mapNotNull { field ->
                if (field.input !is Field.Input.File || field.input.remote != null) null
                else UploadDialog.LocalFile(
                    id = field.field.id,
                    path = field.input.local,
                    size = field.input.size
                )
            }
        // Nothing to upload: no dialog is shown.
        if (local.isEmpty()) return fields

        // The dialog reports all results at once through its callback; this suspends until then.
        val deferred = CompletableDeferred<List<UploadDialog.UploadFile>>()
        val uploadDialog = UploadDialog(viewModelScope, filesApi, local) {
            deferred.complete(it)
        }
        dialog(uploadDialog)
        // Results are keyed by field id, so each field takes the result for its own id; fields
        // without a result come back unchanged.
        return deferred.await()
            .associateBy { file ->
                when (file) {
                    is UploadDialog.UploadFile.Error -> file.id
                    is UploadDialog.UploadFile.Remote -> file.id
                }
            }.let { files ->
                fields.map { field ->
                    when (val file = files[field.field.id]) {
                        is UploadDialog.UploadFile.Error -> {
                            // UnknownHostException and CancellationException abort the send; any
                            // other upload error marks the field invalid, which checkErrors then
                            // reports.
                            when (file.error) {
                                is UnknownHostException -> throw file.error
                                is CancellationException -> throw file.error
                                else -> Field(
                                    field = field.field,
                                    input = field.input,
                                    error = Field.Error.NotValidInput()
                                )
                            }
                        }
                        is UploadDialog.UploadFile.Remote -> {
                            // The uploaded file keeps its local path, size, name and geolocation
                            // and gains the remote url and token.
                            val input = field.input as? Field.Input.File
                            Field(
                                field = field.field,
                                input = Field.Input.File(
                                    local = input?.local.orEmpty(),
                                    remote = Field.Input.File.Remote(
                                        url = file.url,
                                        token = file.token
                                    ),
                                    size = input?.size ?: 0L,
                                    name = input?.name.orEmpty(),
                                    geolocation = input?.geolocation
                                ),
                                error = null
                            )
                        }
                        else -> field
                    }
                }
            }
    }

    fun onFavoriteClick(value: Boolean) {
        viewModelScope.launch {
            updateFavoriteFlow.emit(value)
        }
    }

    fun onDeleteDraftClick() {
        viewModelScope.launch {
            requestDeleteDraftFlow.emit(Unit)
        }
    }

    /**
     * The reason is emitted on draftDeleteScope rather than on viewModelScope.
     */
    fun onCommitChanges(reason: Commit.Reason) {
        draftDeleteScope.launch {
            requestCommitFlow.emit(reason)
        }
    }

    /**
     * Decides whether a stored draft answer still fits a field; a mismatch in name or type rejects
     * it.
     */
    private fun isSameType(answer: TaskDraftModel.Answer, field: FieldModel): Boolean {
        // An answer with an empty name passes the name test for any field.
        if (answer.name.isEmpty() || field.name == answer.name) {
            return when (val type = field.type) {
                is FieldModel.Type.Chooser -> if (type.multiple) {
                    answer.type == TaskDraftModel.Answer.Type.MULTIPLE_CHOICE
                } else {
                    // A single-choice field also accepts any nameless answer, whatever its type.
                    answer.name.isEmpty() || answer.type == TaskDraftModel.Answer.Type.SINGLE_CHOICE
                }
                is FieldModel.Type.Text -> {
                    // A text field needs exactly the type its format maps to, e.g. Date needs
                    // DATE.
                    answer.type == when (type.format) {
                        FieldModel.Type.Text.Format.Text -> TaskDraftModel.Answer.Type.TEXT
                        FieldModel.Type.Text.Format.Number -> TaskDraftModel.Answer.Type.NUMBER
                        FieldModel.Type.Text.Format.Date -> TaskDraftModel.Answer.Type.DATE
                        FieldModel.Type.Text.Format.Phone -> TaskDraftModel.Answer.Type.PHONE
                        FieldModel.Type.Text.Format.Email -> TaskDraftModel.Answer.Type.EMAIL
                    }
                }
                is FieldModel.Type.File -> {
                    (if (type.geolocation) {
                        (answer.input as? TaskDraftModel.Answer.Input.File)?.location != null
                    } else {
                        // An IMAGE answer passes for any file field, whatever the field's format.
                        true
                    } && answer.type == TaskDraftModel.Answer.Type.FILE) || answer.type == TaskDraftModel.Answer.Type.IMAGE
                }
            }
        }
        return false
    }

    /**
     * Maps a review comment and its author one to one into the screen's model.
     */
    private fun TaskAnswerModel.Comment.toUiModel() = TaskDetailsUiModel.Review.Comment(
        id = id,
        text = text,
        date = date,
        user = user.let {
            TaskDetailsUiModel.Review.User(
                id = it.id,
                type = when (it.type) {
                    TaskAnswerModel.Comment.User.Type.TypeAdmin -> TaskDetailsUiModel.Review.User.Type.TypeAdmin
                    TaskAnswerModel.Comment.User.Type.TypeManager -> TaskDetailsUiModel.Review.User.Type.TypeManager
                    TaskAnswerModel.Comment.User.Type.TypeIntegration -> TaskDetailsUiModel.Review.User.Type.TypeIntegration
                    TaskAnswerModel.Comment.User.Type.TypeDeleted -> TaskDetailsUiModel.Review.User.Type.TypeDeleted
                },
                icon = it.avatar,
                name = it.name
            )
        }
    )

    /**
     * Fetches support data on IO once per collection.
     */
    fun requestSupport(): Flow<SupportModel> = flow {
        val data = withContext(Dispatchers.IO) { supportRepository.getSupport() }
        emit(data)
    }

    /**
     * What the screen needs to decide on leaving: the changes made to the current draft and why
     * the decision was asked for.
     */
    class Commit(val changes: List<Change>, val reason: Reason) {
        sealed class Change {
            /**
             * One entry per edit that differed from the draft's stored answer.
             */
            class Field : Change()
        }

        sealed class Reason {
            /**
             * Emitted by onSendClick when sending fails with an IOException.
             */
            class SendOffline : Reason()
            class Exit : Reason()
        }
    }

}
