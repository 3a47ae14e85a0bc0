/*
 * Forwards each favorite flag from the flow to the screen, which updates the given toolbar to
 * match.
 */
package com.elberex.tasks.screens.process

import androidx.appcompat.widget.Toolbar
import kotlinx.coroutines.flow.FlowCollector

class FavoriteCollector(
	private val screen: TaskProcessScreen,
	private val toolbar: Toolbar
): FlowCollector<Boolean> {
	override suspend fun emit(value: Boolean) {
		screen.updateIsFavorite(value, toolbar)
	}
}
