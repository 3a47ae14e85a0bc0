/*
 * Shows the connection-lost hint, then enables back navigation and triggers it, so the screen
 * closes when the connection drops.
 */
package com.elberex.tasks.screens.process

import com.elberex.common_utils.notification.Message
import com.elberex.tasks.R

class ConnectionLostAction(
	private val screen: TaskProcessScreen
) : Function0<Unit> {
	override fun invoke() {
		screen.showMessage(Message.Resource(R.string.tasks_internet_connection_lost_hint))
		screen.canGoBack = true
		screen.onBackClick()
	}
}
