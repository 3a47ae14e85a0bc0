/*
 * Starts password recovery from a single field that accepts either an email address or a phone
 * number. onCreate binds the views, decides at each send click which method the trimmed input
 * fits, and passes it to the view model's request. A coroutine collects the view model's dataFlow
 * and, on success, records the input, logs analytics and opens the code-input screen. The local
 * requestMethod is shared by the click listener and that collector. The keyboard listener
 * registered in onCreate is released in onDestroy.
 */
package com.elberex.authorization.screens.restore.restore_password

import android.app.Activity
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.services.restore.RestoreResourceManager
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.clearable
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.lazyInject
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import kotlinx.coroutines.launch
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

@ScreenOptions(
    hasActionBar = OptionValue.DISABLED
)

class RestorePasswordScreen : ElberexScreen(), KeyboardVisibilityEventListener {

    private val viewModel: RestorePasswordViewModel by viewModels()
    private val configurationManager: ConfigurationManager by lazyInject()
    internal val analyticService: AuthAnalyticService by lazyInject()
    private val isTablet: Boolean by lazyInject(IsTablet::class.java)
    internal val resourceManager: RestoreResourceManager by lazyInject()
    internal val timeHandler: TimeHandler by lazyInject()
    private var keyboardVisibilityEventListener: Unregistrar? = null

    /**
     * True only when phone.isUsed() equals 0. A null credentialsSettings or phone gives false,
     * which keeps phone recovery allowed. It is computed once, at construction.
     */
    private val isOnlyEmail =
        configurationManager.configuration.credentialsSettings?.phone?.isUsed()
            ?.equals(0) ?: false

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_restore_password, container, false)
    }


    override fun onCreate() {
        super.onCreate()

        val toolbar: Toolbar = root.findViewById(R.id.toolbar)
        val inputEditText: ElberexEditText = root.findViewById(R.id.restore_input)
        val title: TextView = root.findViewById(R.id.title)
        val subtitle: TextView = root.findViewById(R.id.subtitle)

        val sendButton: ElberexButtonView = root.findViewById(R.id.send_button)

        toolbar.setNavigationOnClickListener {
            // On back, each method whose data was never marked as sent is cleared. A method
            // already sent keeps its stored data.
            if (!resourceManager.didDataSend("email")) {
                resourceManager.clear("email")
            }
            if (!resourceManager.didDataSend("phone")) {
                resourceManager.clear("phone")
            }

            navigate(Navigation.Back())
        }

        fun isEmail(inputData: String): Boolean {
            val emailRegex = "^[^@]+@[^@]+\\.[^@]+$"
            return inputData.matches(emailRegex.toRegex())
        }

        // The regex needs nine or more characters drawn only from digits, plus, space, parentheses
        // and hyphen. For example, "+7 (900) 1" has 10 such characters and passes, while
        // "12345678" has 8 and fails.
        fun isPhone(inputData: String): Boolean {
            val phoneRegex = "^[0-9+\\ ()-]{9,}$"
            return inputData.trim().matches(phoneRegex.toRegex())
        }

        inputEditText.clearable()
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The send button is only available while something is entered
            override fun afterTextChanged(s: Editable?) {
                sendButton.isEnabled = !s.isNullOrEmpty()
            }
        })

        // Declared outside the listener so the result collector below reads the method of the most
        // recent click. It stays empty until the first click.
        var requestMethod = ""
        sendButton.setOnClickListener {
            // Whitespace-only text enables the button, but after trimming it fits neither check
            // and reaches the validation error.
            val inputData = inputEditText.getText().toString().trim()

            // Email is tested first. An @ can never satisfy the phone pattern, so the two checks
            // never both apply.
            requestMethod =
                if (isEmail(inputData)) "email" else if (isPhone(inputData)) "phone" else ""

            when (requestMethod) {
                "email" -> viewModel.request(requestMethod, inputData)
                "phone" -> {
                    // When the configuration is email-only, a valid-looking phone gets the same
                    // error as unrecognised input.
                    if (!isOnlyEmail) {
                        viewModel.request(requestMethod, inputData)
                    } else {
                        showMessage(Message.Text(context.getString(R.string.common_input_data_validation_1007_error)))
                    }
                }
                else -> {
                    showMessage(Message.Text(context.getString(R.string.common_input_data_validation_1007_error)))
                }
            }
        }

        inputEditText.setInputType(
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        // Starts disabled because the field begins empty and afterTextChanged has not fired yet.
        sendButton.isEnabled = false
        title.text = context.getString(R.string.auth_recovery_pass_screen_title_text)


        if (isOnlyEmail) {
            subtitle.setText(R.string.auth_recover_enter_email_hint_text)
            inputEditText.setHint(
                    context.getString (R.string.auth_info_email_screen_title_text))
        } else {
            subtitle.text = context.getString(R.string.auth_enter_phone_or_email_text)
            inputEditText.setHint(
                    context.getString(R.string.auth_enter_phone_or_email_title_text))
        }
        // Any earlier registration is dropped first, so running onCreate again does not leave two
        // listeners. The cast requires the screen's context to be an Activity.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener =
            KeyboardVisibilityEvent.registerEventListener(context as Activity, this)
        // Every emission is handled for as long as lifeCycleScope runs. Loading needs no action
        // here.
        lifeCycleScope.launch {
            viewModel.dataFlow.collect { result ->
                when (result) {
                    is RestorePasswordViewModel.Result.Loading -> {
                    }
                    is RestorePasswordViewModel.Result.Success -> {
                        // The untrimmed field text is stored, while the request itself was sent
                        // with the trimmed value.
                        resourceManager.saveStoredInput(inputEditText.getText().toString())
                        resourceManager.dataHasSent(requestMethod)
                        val expireOn = result.data.resendTime

                        // A reused code only adds a notice. The flow still continues to
                        // navigation.
                        if (!result.data.isNewCode) {
                            showMessage(Message.Text(context.getString(R.string.auth_recover_get_new_code_error_text)))
                        }
                        when (requestMethod) {
                            "phone" -> analyticService.sendRecoverPassByPhoneEvent()
                            "email" -> analyticService.sendRecoverPassByEmailEvent()
                        }
                        // The deadline is the current time plus resendTime. For example, a time of
                        // 1000 and a resendTime of 60 pass 1060.
                        navigate(
                            AuthRouter.toInputCodeScreen(requestMethod,
                                timeHandler.getTime() + expireOn))
                    }
                    is RestorePasswordViewModel.Result.Error -> {
                        // Errors leave the screen in place, so the user can edit the input and
                        // send again.
                        showMessage(CommonMessage.error(result.t))
                    }
                }
            }
        }
    }

    /**
     * Only tablets react to the keyboard. INVISIBLE hides the button but keeps its layout space,
     * so the other views do not shift.
     */
    override fun onVisibilityChanged(isOpen: Boolean) {
        if (isTablet) {
            val sendButton: ElberexButtonView = root.findViewById(R.id.send_button)
            if (isOpen) {
                sendButton.visibility = View.INVISIBLE
            } else {
                sendButton.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        // Unregistering before super releases the Activity-bound listener. Setting the field to
        // null stops a later onCreate from unregistering it twice.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = null
        super.onDestroy()
    }
}
