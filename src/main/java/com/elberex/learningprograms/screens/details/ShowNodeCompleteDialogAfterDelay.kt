/*
 * Polls the interactor while the track's next node is delayed. An available node's id is stored in
 * the shared ref. Any other result shows the node-complete dialog. Failures show an error dialog
 * whose confirm runs nodeCompleteErrorAction.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import com.elberex.learningprograms.dialogs.NodeCompleteDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

@Suppress("NAME_SHADOWING")
internal suspend fun LearningProgramDetailsPresenter.showNodeCompleteDialogAfterDelay(
    nextNode: LearningItemNextNodeModel,
    nextNodeIdRef: Ref.ObjectRef<Int?>,
    parentId: Int
) {
    // When the given node is already Delay, this returns at once and no polling happens.
    if (nextNode.nextNode is LearningItemNextNodeModel.NextNode.Delay) {
        return
    }

    try {
        // Polls for the next node every 10 seconds, up to 30 times
        for (attempt in 0 until 30) {
            // Polling ends once an id is present, whether it was set before the call or by an
            // earlier Available result.
            if (nextNodeIdRef.element != null) {
                break
            }

            // 30 waits of 10 s each means polling stops after about 300 seconds.
            delay(10_000)

            val nextNode = interactor.getNextNode(screen.module.id, parentId)
            val nextNodeNextNode = nextNode.nextNode
            when (nextNodeNextNode) {
                is LearningItemNextNodeModel.NextNode.Delay -> continue
                is LearningItemNextNodeModel.NextNode.Available -> {
                    nextNodeIdRef.element = nextNodeNextNode.item.id
                }
                else -> {
                    showNodeCompleteDialog(nextNode, parentId)
                    return
                }
            }
        }
        // Reaching here with no id, for example after 30 Delay results, throws so that the catch
        // shows the error dialog.
        nextNodeIdRef.element ?: throw IllegalStateException("no available nodes")
    } catch (e: Throwable) {
        // Coroutine cancellation is rethrown so it stops polling instead of showing the error
        // dialog.
        if (e is CancellationException) throw e
        e.printStackTrace()
        view.showDialog(
            NodeCompleteDialog(
                status = NodeCompleteDialog.Status.Error,
                onConfirmClick = nodeCompleteErrorAction
            )
        )
    }
}
