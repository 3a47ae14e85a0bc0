/*
 * Drives a web-based authorization screen. On view creation it sets the title, installs a URL
 * handler chosen from the redirect URI and type, and loads the authorization URL. The view then
 * reports page errors through checkErrors and redirect parameters through handleResult.
 * handleResult returns the parameters, tagged with the argument id, to the previous screen through
 * the router on the main dispatcher.
 */
package com.elberex.authorization.screens.auth2_screen

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.services.AuthHandlerFactory
import com.elberex.authorization.services.MinorErrorsChecker
import com.elberex.core.screens.wrapper_screen.ChildWrapperEmptyInterface
import com.elberex.core.screens.wrapper_screen.EmptyWrapperListener
import com.elberex.screens.types.base.presenter.Presenter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OAuth2Presenter :
	Presenter<AuthRouter, OAuth2AndroidView, OAuth2Interactor, OAuth2Arguments>(),
	CoroutineScope,
	ChildWrapperEmptyInterface {
	override var listener: EmptyWrapperListener? = null

	override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

	/**
	 * Recorded when the presenter is constructed, so the minimum display time in handleResult
	 * counts from construction, not from viewCreated.
	 */
	private val startTime = System.currentTimeMillis()

	override fun viewCreated() {
		super.viewCreated()
		setTitle(arguments.title)
		view.setUrlHandler(AuthHandlerFactory.getHandler(arguments.redirectUri, arguments.type))
		view.openUrl(arguments.uri)
	}

	override fun onEmpty() {
		super<ChildWrapperEmptyInterface>.onEmpty()
		setTitle("")
	}

	fun checkErrors(
		url: String,
		statusCode: Int,
		phrase: String,
	) {
		// An error is shown only when the page supplied a non-empty reason phrase and
		// MinorErrorsChecker does not class the URL as minor; a status code alone never triggers
		// it.
		if (phrase.isNotEmpty() && MinorErrorsChecker.isNotMinorErrorUrl(url)) {
			view.showErrorNetwork(statusCode, phrase)
			onEmpty()
		}
	}

	fun handleResult(queryParams: Map<String, Any>) {
		launch {
			// Keep the screen visible for at least SCREEN_DELAY ms
			val duration = System.currentTimeMillis() - startTime
			if (duration < SCREEN_DELAY) {
				delay(SCREEN_DELAY - duration)
			}
			// Example: a result arriving 300 ms after construction waits 700 ms more first. The id
			// entry is added last, so it replaces any id key already in queryParams.
			router.backWithResult(OAuth2ResultArguments(queryParams + mapOf("id" to arguments.id)))
		}
	}

	companion object {
		const val SCREEN_DELAY = 1000
	}
}
