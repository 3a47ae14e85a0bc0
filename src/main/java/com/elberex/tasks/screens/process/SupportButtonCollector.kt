/*
 * Shows the support button once a support model arrives and makes it open the support screen. The
 * router receives the inverse of the model's messageModule flag.
 */
package com.elberex.tasks.screens.process

import android.view.View
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.core.screens.BaseRouter
import kotlinx.coroutines.flow.FlowCollector

class SupportButtonCollector(
	private val supportButton: View,
	private val screen: TaskProcessScreen
): FlowCollector<SupportModel?> {
	override suspend fun emit(value: SupportModel?) {
		// A null value leaves the button's visibility and click listener as they were.
		if(value != null) {
			supportButton.apply {
				visibility = View.VISIBLE
				setOnClickListener { onSupportClick(screen, value, it) }
			}
		}
	}

	private fun onSupportClick(screen: TaskProcessScreen, item: SupportModel, v: View) {
		val navigation = BaseRouter.toSupportScreen(!item.messageModule)
		screen.navigate(navigation)
	}
}
