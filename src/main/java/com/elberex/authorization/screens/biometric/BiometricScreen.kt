/*
 * Offers the user biometric sign-in once login has finished. On creation it marks the shared
 * verification storage as reached from this screen and wires two buttons. Continue runs the
 * biometric prompt and, only on success, records the choice as enabled and moves to the
 * after-login screen. Cancel records it as disabled, sends a skip analytics event and moves to the
 * same screen. Going back also records the choice as disabled before the default back handling
 * runs.
 */
package com.elberex.authorization.screens.biometric

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.screens.biometric.requestBiometric
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import android.widget.TextView

@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class BiometricScreen : ElberexScreen() {

	private val verificationStorage: UserVerificationStorage =
		BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)

	private val analyticService = BaseApp.getApplication().assembly.getInstance(AuthAnalyticService::class.java)
	private val viewModel: BiometricViewModel by viewModels()


	override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
		layoutInflater.inflate(R.layout.screen_biometric, container, false)

	override fun onCreate() {
		super.onCreate()
		// Set before either button is pressed, so the flag is already true even if the user leaves
		// by going back.
		verificationStorage.isFromBiometricScreen = true
		val continueBtn: ElberexButtonView = root.findViewById(R.id.continue_btn)
		val cancelBtn: TextView = root.findViewById(R.id.cancel_btn)
		continueBtn.setOnClickListener {
			// A failed or dismissed prompt does nothing, so the user stays here to retry or
			// cancel; context must be an Activity or this cast throws.
			requestBiometric(context as Activity) { success ->
				if (success) {
					viewModel.setUsages(true)
					navigate(AuthRouter.toAfterLoginScreen())
				}
			}
		}

		cancelBtn.setOnClickListener {
			viewModel.setUsages(false)
			analyticService.sendBiometricSkipEvent()
			navigate(AuthRouter.toAfterLoginScreen())
		}
	}

	override fun canGoBack(): Boolean {
		// Runs on every back check, so the choice is stored as disabled even when super refuses to
		// go back.
		viewModel.setUsages(false)
		return super.canGoBack()
	}
}
