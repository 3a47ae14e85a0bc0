/*
 * Pairs a track's status with one of four next-step outcomes. Since NextNode is sealed, a when
 * over it can cover Completed, Delay, Available and Retry without an else branch.
 */
package com.elberex.learningprograms.data.model

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.learningprograms.data.models.LearningItemModel

/** Where the user stands in a track: the track's [trackStatus] and what comes next ([nextNode]). */
class LearningItemNextNodeModel(status: StatusMaterial, node: NextNode) {
    val trackStatus: StatusMaterial = status
    val nextNode: NextNode = node

    /**
     * Completed and Retry are classes, not objects, and have no equals of their own, so test them
     * with is rather than ==.
     */
    sealed class NextNode {
        /** The track is finished. */
        class Completed : NextNode()

        /** The next node opens at [date] (unix seconds). */
        class Delay(val date: Int) : NextNode()

        /** The node to take now. */
        class Available(val item: LearningItemModel) : NextNode()

        /** Nothing is known yet: ask again. */
        class Retry : NextNode()
    }
}
