/*
 * Holds one submitted answer as loaded for review: the task it answers, the input given for each
 * field, and an optional reviewer comment and points. Inputs are a sealed hierarchy keyed by field
 * id, so a reader matches them to the task's FieldModel entries by id. An input of an unknown type
 * arrives as null, so every `when` over it needs a null branch.
 */
package com.elberex.tasks.data.model

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial

/**
 * A submitted answer of [task] with its review: the reviewer's [comment], the [points] earned and
 * the review [status]. Its inputs are also what is sent when answering.
 */
class TaskAnswerModel(
    val task: TaskModel,
    val fields: List<Field>,
    val comment: Comment?,
    val points: Points?,
    val status: Status
) {
    /**
     * value returns actual.
     */
    class Points(val actual: Int, val max: Int) {
        val value: Int get() = actual
    }

    /**
     * Wraps the shared StatusMaterial; the details screen turns it into the status text.
     */
    class Status(val status: StatusMaterial)

    /** A reviewer's comment; [date] in Unix seconds. */
    class Comment(val id: Int, val date: Int, val text: String, val user: User) {
        class User(val id: Int, val name: String, val type: Type, val avatar: ImageModel?) {
            enum class Type { TypeAdmin, TypeManager, TypeIntegration, TypeDeleted }
        }
    }

    /** One field's answer ([input] is null for a type the app does not know) and the comments on it. */
    class Field(val id: Int, val input: Input?, val comments: List<Comment>) {
        /**
         * Returns input, so it is null for an unknown input type too.
         */
        val value: Input? get() = input

        sealed class Input {
            abstract val id: Int

            class Text(override val id: Int, val value: String) : Input()

            /** An uploaded file: its [token] is what an answer sends; [location] is where it was taken. */
            class File(
                override val id: Int,
                val fileUrl: String = "",
                val name: String = "",
                val token: String,
                val size: Long,
                val location: Geolocation?
            ) : Input() {
                /**
                 * Returns fileUrl, which defaults to an empty string when none is given.
                 */
                val url: String get() = fileUrl

                class Geolocation(val lat: Double, val lng: Double, val time: Int)
            }

            class Chooser(override val id: Int, val values: List<Option>, val comment: String?) : Input() {
                class Option(val id: Int)
            }
        }
    }

    /** Where an answer was started and sent; [time] is the start location's time (Unix seconds). */
    class Geolocation(val start: Location?, val end: Location?, val time: Int) {
        val startLocation: Location? get() = start
        val sendLocation: Location? get() = end

        /**
         * lng returns lon, so both names give the same longitude.
         */
        class Location(val lat: Double, val lon: Double) {
            val lng: Double get() = lon
        }
    }
}
