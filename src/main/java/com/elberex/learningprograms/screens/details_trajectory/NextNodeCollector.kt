/*
 * Updates the start button from each next-node emission. The label follows the track status, and
 * the next-node kind decides whether the button is shown and what a click does: open the available
 * item or ask the view model to retry.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.View
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.view.ElberexButtonView
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import kotlinx.coroutines.flow.FlowCollector

class NextNodeCollector(
    private val startBtn: ElberexButtonView,
    private val screen: TrajectoryDetailsScreen,
    private val args: TrajectoryDetailsScreen.Arguments
): FlowCollector<LearningItemNextNodeModel> {
    override suspend fun emit(value: LearningItemNextNodeModel) {

        // Only an ASSIGNED track gets the start-training label; every other status gets the
        // continue-learning label.
        startBtn.text = if (value.trackStatus == StatusMaterial.ASSIGNED)
            screen.context.getString(R.string.common_trajectories_move_start_training_button)
        else
            screen.context.getString(R.string.common_continue_learning_default_dashboard_title)

        when (value.nextNode) {
            is LearningItemNextNodeModel.NextNode.Delay -> startBtn.visibility = View.GONE
            is LearningItemNextNodeModel.NextNode.Available -> {

                startBtn.visibility = View.VISIBLE

                // On click, the analytics event is sent first, then the screen opens the available
                // item under args.id.
                startBtn.setOnClickListener {
                    screen.analyticTracker.sendTrackOpenProgramEvent()
                    screen.onItemClick(
                        args.id,
                        (value.nextNode as LearningItemNextNodeModel.NextNode.Available).item
                    )
                }
            }
            is LearningItemNextNodeModel.NextNode.Completed -> {
                startBtn.visibility = View.GONE
            }
            is LearningItemNextNodeModel.NextNode.Retry -> {
                startBtn.visibility = View.VISIBLE

                // A click asks screen.viewModel for the next node again, and this listener
                // replaces any earlier Available click handler.
                startBtn.setOnClickListener {
                    screen.viewModel.requestNextNode()
                }
            }
        }
    }
}
