/*
 * Holds a task draft as immutable data: the draft's identifiers, name and Int timestamps, an
 * optional start geolocation, a list of answers and an analytics flag. Each answer pairs a Type
 * tag with one Input variant.
 */
package com.elberex.tasks.data.model

data class TaskDraftModel(
    val id: Int,
    val taskId: Int,
    val name: String,
    val createdAt: Int,
    val deleteAt: Int,
    val startLocation: TaskDraftModel.Geolocation?,
    val answers: List<TaskDraftModel.Answer>,
    val analyticSent: Boolean
) {

    data class Geolocation(
        val lat: Double,
        val lng: Double,
        val time: Int
    )

    /**
     * Answer is not a data class, so two answers are equal only when they are the same instance,
     * and it has no copy().
     */
    class Answer(
        val id: Int,
        val name: String,
        val type: Type,
        val input: Input
    ) {

        enum class Type {
            EMAIL,
            PHONE,
            DATE,
            TEXT,
            NUMBER,
            IMAGE,
            FILE,
            SINGLE_CHOICE,
            MULTIPLE_CHOICE
        }

        /**
         * Input is sealed, so a when over Text, Chooser and File can be exhaustive without an else
         * branch.
         */
        sealed class Input {
            data class Text(
                val id: Int,
                val value: String
            ) : Input()

            data class Chooser(
                val id: Int,
                val values: List<Int>,
                val comment: String?
            ) : Input()

            data class File(
                val id: Int,
                val name: String,
                val path: String,
                val size: Long,
                val location: TaskDraftModel.Geolocation?
            ) : Input()
        }
    }
}
