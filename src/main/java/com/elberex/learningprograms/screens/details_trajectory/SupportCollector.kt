/*
 * Reacts to support configuration arriving from a flow. A null model hides the support button
 * inside the empty-state view. A non-null model wires that button to navigate to the support
 * screen, passing the negation of messageModule.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.View
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.core.screens.BaseRouter
import com.elberex.learning_programs.R
import kotlinx.coroutines.flow.FlowCollector

internal class SupportCollector(
    private val emptySupportView: View,
    private val screen: TrajectoryDetailsScreen
) : FlowCollector<SupportModel?> {

    override suspend fun emit(value: SupportModel?) {
        // The button is looked up on every emission, so it must exist in the empty view's layout.
        val button = emptySupportView.findViewById<View>(R.id.support)

        if (value == null) {
            button.visibility = View.GONE
        } else {
            button.setOnClickListener {
                screen.navigate(
                    BaseRouter.toSupportScreen(!value.messageModule)
                )
            }
        }
    }

}
