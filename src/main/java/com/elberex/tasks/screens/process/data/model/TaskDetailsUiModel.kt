/*
 * Holds the immutable UI state of the task execution screen, which the screen and
 * TaskFieldsAdapter read. The nested types describe the answer's state, the drafts, the reviewer's
 * verdict and one row per field. Several getters (answers, items, selected, taskReview,
 * fieldsReview, value, max, avatar) simply return constructor values under other names. Field and
 * its inputs are the only data classes here, so only they compare by value, and
 * TaskFieldsAdapter's diff relies on this.
 */
package com.elberex.tasks.screens.process.data.model

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.data.model.TaskModel

/**
 * What the task execution screen shows: the [task], its [fields] with the user's inputs, the
 * review of the answer being reworked, the answer's [state], where it was started and the drafts
 * of the task.
 */
class TaskDetailsUiModel(
    val task: TaskModel,
    val fields: List<Field>,
    val review: Review?,
    val state: State,
    val startLocation: Location?,
    val drafts: Drafts?
) {
    /** The fields with their inputs. */
    val answers: List<Field> get() = fields

    /** The outcome to show: the task's completion once the answer is sent or the limit is reached, null while answering. */
    val completion: TaskModel.Completion?
        get() = if (state is State.Process) null else task.completion

    /**
     * These are plain classes and only Limit carries a value, so code tells the states apart by
     * type, as completion does, never by equality.
     */
    sealed class State {
        class Process : State()
        class Sent : State()

        /** The answer limit is reached; [storedAsDraft]: the answers were kept as a draft. */
        class Limit(val storedAsDraft: Boolean) : State()
    }

    /** A location; [time] in Unix seconds. */
    class Location(val lat: Double, val lng: Double, val time: Int)

    /** The task's drafts and the one being edited. */
    class Drafts(val drafts: List<Draft>, val current: Draft) {
        val items: List<Draft> get() = drafts
        val selected: Draft get() = current

        /** [createdAt] in Unix seconds. */
        class Draft(val id: Int, val name: String, val createdAt: Int)
    }

    /** The review of answer [attemptId]: its status, points, the summary comment and the comments per field. */
    class Review(
        val attemptId: Int,
        val status: StatusMaterial,
        val points: Points?,
        val comment: Comment?,
        val fields: List<FieldReview>
    ) {
        val taskReview: Comment? get() = comment
        val fieldsReview: List<FieldReview> get() = fields

        class Points(val current: Int, val total: Int) {
            val value: Int get() = current
            val max: Int get() = total
        }

        /** [date] in Unix seconds. */
        class Comment(val id: Int, val text: String, val date: Int, val user: User)

        /**
         * Type tells which kind of account wrote a comment; a deleted account has its own value.
         */
        class User(val id: Int, val type: Type, val icon: ImageModel?, val name: String) {
            val avatar: ImageModel? get() = icon

            enum class Type { TypeAdmin, TypeManager, TypeIntegration, TypeDeleted }
        }

        /**
         * Holds the comments on one field, identified by that field's id.
         */
        class FieldReview(val id: Int, val comments: List<Comment>)
    }

    /** A field, the user's input in it and what is wrong with that input. */
    data class Field(val field: FieldModel, val input: Input?, val error: Error?) {
        /**
         * Each input is a data class, so two inputs with equal values compare equal and an
         * unchanged row is not redrawn.
         */
        sealed class Input {
            data class Text(val value: String) : Input()

            /**
             * The chosen options, each by option id, together with a comment string.
             */
            data class Chooser(val values: List<Option>, val comment: String) : Input() {
                data class Option(val optionId: Int)
            }

            /**
             * A file: [local] is its copy on the device (empty when there is none), [remote] its
             * uploaded copy; [geolocation] is where it was taken.
             */
            data class File(
                val local: String,
                val remote: Remote?,
                val name: String = "",
                val size: Long = 0,
                val geolocation: Geolocation? = null
            ) : Input() {
                data class Remote(val url: String, val token: String)
                data class Geolocation(val lat: Double, val lng: Double, val time: Int)
            }
        }

        /**
         * Not sealed, so a when over errors needs an else branch. Errors compare by identity, so
         * every new instance differs in a row diff.
         */
        abstract class Error {
            class IsRequired : Error()

            /** The server refused the input; [reason] is its error when it gave one. */
            class NotValidInput(val reason: Throwable? = null) : Error()

            class FileNoSpaceAvailable : Error()
        }
    }
}
