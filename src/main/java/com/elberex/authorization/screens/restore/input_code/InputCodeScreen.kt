/*
 * Drives the password-recovery step where the user enters a code that was sent to them. onCreate
 * reads the recovery type and resend deadline from Arguments and wires the input, send and resend
 * views. It then collects the view model's sendCodeFlow and getCodeFlow. Submitting a code, either
 * by typing exactly codeLength characters or by tapping send, calls viewModel.sendCode, and a
 * successful result without data navigates to the edit-password route. Resend deadlines are stored
 * per type through RestoreResourceManager, and invalidateResendBtn compares them with TimeHandler
 * to either start the countdown or re-enable the resend button.
 */
package com.elberex.authorization.screens.restore.input_code

import android.app.Activity
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.ErrorHandler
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
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.CodeException
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.visible
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import kotlinx.coroutines.launch
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * Implements KeyboardVisibilityEventListener so that tablets can hide the send button while the
 * soft keyboard is open.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class InputCodeScreen : ElberexScreen(), KeyboardVisibilityEventListener {

    private val viewModel: InputCodeViewModel by viewModels()
    private val configurationManager: ConfigurationManager by lazyInject()
    private val isTablet: Boolean by lazyInject(IsTablet::class.java)
    private val resourceManager: RestoreResourceManager by lazyInject()
    private val timeHandler: TimeHandler by lazyInject()
    private val networkProvider: NetworkStateProvider by lazyInject()
    private val errorHandler: ErrorHandler by lazyInject()
    private var keyboardVisibilityEventListener: Unregistrar? = null
    /**
     * Evaluated once while the screen object is constructed, so configurationManager is resolved
     * right away. It is true only when the phone credential's isUsed() returns 0; a null
     * credentials setting or a null phone entry makes it false.
     */
    private val isOnlyEmail: Boolean =
        configurationManager.configuration.credentialsSettings?.phone?.isUsed() == 0

    /**
     * Channel passed to sendCode and to the edit-password route. It starts as "email" and changes
     * only when the resend button issues a new code request.
     */
    private var preferredType: String = "email"
    /**
     * Counts failures. Each sendCode error with code 5005 adds one, and so does each CodeException
     * from getCode. The send button refuses to submit once the count reaches CODE_INVALID_MAX.
     */
    private var invalidCodeCount: Int = 0

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): View = layoutInflater
        .inflate(
            R.layout.screen_restore_password,
            container,
            false
        )

    override fun onCreate() {
        super.onCreate()

        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
        val commonInput = root.findViewById<ElberexEditText>(R.id.restore_input)
        val title = root.findViewById<TextView>(R.id.title)
        val subtitle = root.findViewById<TextView>(R.id.subtitle)
        val sendButton = root.findViewById<ElberexButtonView>(R.id.send_button)
        val resendButton = root.findViewById<TextView>(R.id.resend_button)
        // The login the user entered earlier, reused as the subtitle argument and as the target of
        // every code request.
        val inputedLogin = resourceManager.getStoredInput()
        // Stays empty when the screen has no Arguments, which turns the send button into a no-op.
        var type = ""

        (arguments as? Arguments)?.let { arguments ->
            type = arguments.type

            // Stores the deadline passed in and starts the countdown if that deadline is still in
            // the future.
            invalidateResendBtn(arguments.type, arguments.time)

            title.setText(R.string.auth_recovery_pass_screen_title_text)
            // Email recovery shows the stored login inside the hint; any other type shows a fixed
            // text.
            if (isOnlyEmail || type == "email") {
                subtitle.setText(context.getString(
                    R.string.auth_recover_pass_code_send_to_hint_text,
                    inputedLogin)
                )
            } else {
                subtitle.setText(context.getString(
                    R.string.auth_restore_password_text_email_text)
                )
            }
        }

        resendButton.setOnClickListener {
            if (networkProvider.isConnected) {
                // The chosen channel is kept in preferredType, so later submissions and navigation
                // use the same channel as the last resend.
                preferredType = if (isOnlyEmail || type == "email") {
                    viewModel.getCode(type, "email", inputedLogin)
                    "email"
                } else {
                    viewModel.getCode(type, "phone", inputedLogin)
                    "phone"
                }
            } else {
                showMessage(CommonMessage.NoNetworkError())
            }
        }

        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        commonInput.clearable()

        commonInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                // Auto-submits only when the length is exactly codeLength. With 4, a fifth
                // character sends nothing, while deleting back to four characters submits again.
                // This path does not consult invalidCodeCount.
                if (charSequence.toString().length == codeLength) {
                    if (networkProvider.isConnected) {
                        viewModel.sendCode(
                            type,
                            preferredType,
                            inputedLogin,
                            charSequence.toString()
                        )
                    } else {
                        showMessage(CommonMessage.NoNetworkError())
                    }
                }
            }
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })

        sendButton.setOnClickListener {
            // With CODE_INVALID_MAX at 3, the third counted failure blocks further taps and shows
            // the limit message instead.
            if (invalidCodeCount >= CODE_INVALID_MAX) {
                showMessage(Message.Text(
                    context.getString(R.string.auth_recover_code_limit_5008_error)
                ))
            } else {
                // The code is trimmed here, whereas the auto-submit path sends the raw text.
                val code = commonInput.getText().toString().trim()
                if (type.isNotEmpty()) {
                    viewModel.sendCode(
                        type,
                        preferredType,
                        inputedLogin,
                        code
                    )
                }
            }
        }

        // Plain text input with suggestions turned off.
        commonInput.setInputType(InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)

        // The send button starts hidden and disabled; on tablets, onVisibilityChanged later
        // toggles only its visibility.
        sendButton.setEnabled(false)
        sendButton.setVisibility(View.INVISIBLE)
        commonInput.setText("")
        commonInput.setHint(context.getString(R.string.auth_info_email_code_placeholder_text))

        // Unregisters any earlier registration before adding a new one, so listeners do not pile
        // up. The cast requires context to be an Activity.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = KeyboardVisibilityEvent.registerEventListener(context as Activity, this)

        lifeCycleScope.launch {
            // Handles outcomes of code submissions; Loading results are ignored.
            viewModel.sendCodeFlow.collect { result ->
                when (result) {
                    is InputCodeViewModel.Result.Loading -> {
                        // Do nothing
                    }
                    is InputCodeViewModel.Result.Success -> {
                        arguments?.let { inputCodeScreenArgs ->
                            if (inputCodeScreenArgs is Arguments) {
                                // A code accepted without extra data leads to the new password screen
                                if (result.data == null) {
                                    val newPasswordRoute = AuthRouter.toEditPasswordScreen(
                                        inputCodeScreenArgs.type,
                                        preferredType,
                                        commonInput.getText().toString(),
                                        inputedLogin
                                    )

                                    navigate(newPasswordRoute)
                                }
                            }
                        }
                    }
                    is InputCodeViewModel.Result.Error -> {
                        if (result.t is CodeException)
                        {
                            // Only error 5005 counts toward the attempt limit; other codes just
                            // show a message.
                            if (result.t.code == 5005) {
                                invalidCodeCount += 1
                            }

                            // Falls back to the generic validation message when ErrorHandler has
                            // no text for the code.
                            val errorText = errorHandler
                                .getStringForErrorWithContext(result.t.code)
                                ?: context.getString(R.string.common_input_data_validation_1007_error)

                            showMessage(Message.Text(errorText))
                        } else {
                            showMessage(CommonMessage.error(result.t))
                        }
                    }
                }
            }
        }

        lifeCycleScope.launch {
            // Handles outcomes of resend requests; Loading results are ignored.
            viewModel.getCodeFlow.collect { result ->
                when (result) {
                    is InputCodeViewModel.Result.Loading -> {
                        // Do nothing
                    }
                    is InputCodeViewModel.Result.Success -> {
                        // The new deadline is now plus resendTime. With getTime 1000 and
                        // resendTime 60, the end is 1060 and a countdown of 60 starts. A missing
                        // resendTime gives 0 and re-enables the button at once.
                        invalidateResendBtn(
                            type,
                            timeHandler.getTime() + (result.data?.resendTime ?: 0L)
                        )
                     }
                    is InputCodeViewModel.Result.Error -> {
                        if (result.t is CodeException) {

                            // Any CodeException from a resend counts toward the limit, whatever
                            // its code.
                            invalidCodeCount += 1

                            val errorText = errorHandler
                                .getStringForErrorWithContext(result.t.code)
                                ?: context.getString(R.string.common_input_data_validation_1007_error)
                            showMessage(Message.Text(errorText))

                        } else {
                            showMessage(CommonMessage.error(result.t))
                        }
                    }
                }
            }
        }
    }

    override fun onVisibilityChanged(isOpen: Boolean) {

        // Only tablets react here; on phones the send button keeps the state set in onCreate.
        if (isTablet){
            with(root.findViewById<ElberexButtonView>(R.id.send_button)){
                if (isOpen) setVisibility(View.INVISIBLE) else setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Disables the resend button, then hands the remaining time and this screen to runResendTimer
     * inside lifeCycleScope.
     */
    private fun startTimer(time: Int) {
        disableResendButton()
        lifeCycleScope.launch {
            runResendTimer(time, this@InputCodeScreen)
        }
    }

    /**
     * Also restores the label matching the recovery type. Without Arguments the type is empty, so
     * the SMS label is used unless isOnlyEmail is true.
     */
    fun enableResendButton() {
        root.findViewById<TextView>(R.id.resend_button).also {
            it.isEnabled = true

            val screenArguments = arguments as? Arguments

            val type = screenArguments?.type ?: ""

            if (isOnlyEmail || type == "email") {
                it.setText(R.string.auth_recover_get_new_code_button)
            } else {
                it.setText(R.string.auth_recover_get_new_code_sms_button)
            }
            it.isClickable = true
            TextViewCompat.setTextAppearance(it, R.style.TextSecondary)
        }
    }

    /**
     * The Caption style marks the countdown state, and enableResendButton switches back to
     * TextSecondary.
     */
    fun disableResendButton() {
        root.findViewById<TextView>(R.id.resend_button).also {
            it.isEnabled = false
            it.isClickable = false
            TextViewCompat.setTextAppearance(it, R.style.Caption)
        }
    }

    /**
     * Makes the resend view visible and writes the countdown text with the given seconds. If
     * findViewById yields null, nothing changes.
     */
    fun updateResendTime(seconds: Int) {
        root.findViewById<TextView>(R.id.resend_button)?.let {
            it.visible()

            it.text = it.context.getString(
                R.string.auth_restore_password_text_email_time_text,
                seconds
            )
        }
    }

    /**
     * Persists the deadline first and reads it back, so the comparison uses the stored value for
     * that type. With an end of 1060 and a current time of 1000, sub is 60 and the countdown
     * starts; at or after the deadline the button is enabled.
     */
    private fun invalidateResendBtn(type: String, time: Long) {
        resourceManager.saveEndTime(type, time)
        // The Long difference is narrowed to Int before the sign check.
        val sub = (resourceManager.getEndTime(type) - timeHandler.getTime()).toInt()
        if (sub > 0) {
            startTimer(sub)
            // startTimer has already disabled the button, so this call repeats that step.
            disableResendButton()
        } else {
            enableResendButton()
        }
    }

    /**
     * type selects the channel ("email" or otherwise), and time is the absolute resend deadline on
     * TimeHandler's scale, saved by invalidateResendBtn.
     */
    class Arguments(
        val type: String,
        val time: Long
    ) : ScreenArguments

    companion object {
        /**
         * Exact input length that triggers auto-submission in the text watcher.
         */
        const val codeLength = 4
        private const val CODE_INVALID_MAX = 3
    }
}
