/*
 * Maps a scan failure to a user message. A SecurityException asks for permissions, and any other
 * throwable gets a generic error text.
 */
package com.elberex.tasks.screens.process

import com.elberex.common_utils.notification.Message
import com.elberex.tasks.R

object ScanErrorMapper : Function1<Throwable, Message> {
	override fun invoke(it: Throwable): Message = when (it) {
		is SecurityException -> Message.Resource(R.string.common_permissions_required_text)
		else -> Message.Resource(R.string.common_there_error_text)
	}
}
