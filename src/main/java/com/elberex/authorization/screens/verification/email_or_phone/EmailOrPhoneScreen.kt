/*
 * Shows one verification step in which the user enters an email or phone number, and routes the
 * result to the code-entry screen. onCreate wires a list adapter, toolbar and send button, then
 * collects the view model's dataFlow before calling request so the field list arrives as a Success
 * result. The send button checks the first text field against the argument type before calling
 * verify. A new-code result, or an error with code 4006, navigates to the code screen. A
 * "skip_btn" item opens a confirmation dialog instead.
 */
package com.elberex.authorization.screens.verification.email_or_phone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.screens.verification.NewVerificationAdapter
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.authorization.services.restore.RestoreResourceManager
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.hideKeyboard
import com.elberex.core.string
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.CodeException
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.DrawableProgressView
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import com.elberex.screens.android.view.ToolbarController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class EmailOrPhoneScreen : ElberexScreen(), NewVerificationAdapter.OnItemClickListener {

    /**
     * Shared with onCreate's collector; request and verify both report through its single
     * dataFlow.
     */
    private val viewModel by viewModels<EmailOrPhoneViewModel>()

    /**
     * This field and the ones below are fetched from the application assembly when the screen
     * object is built, not on each use.
     */
    private val toolbarController =
        BaseApp.application.assembly.getInstance(ToolbarController::class.java)

    private val resourceManager =
        BaseApp.application.assembly.getInstance(RestoreResourceManager::class.java)

    private val timeHandler =
        BaseApp.application.assembly.getInstance(TimeHandler::class.java)

    private val verificationStorage =
        BaseApp.application.assembly.getInstance(UserVerificationStorage::class.java)

    private val configurationManager =
        BaseApp.application.assembly.getInstance(ConfigurationManager::class.java)

    private val analyticService =
        BaseApp.application.assembly.getInstance(AuthAnalyticService::class.java)

    private val stringProvider =
        BaseApp.application.assembly.getInstance(AuthorizationStringProvider::class.java)

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_verification, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val progressBar = root.findViewById<DrawableProgressView>(R.id.progress_bar)
        val sendButton = root.findViewById<ElberexButtonView>(R.id.send_btn)
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
        val recyclerView = root.findViewById<RecyclerView>(R.id.list)
        val adapter = NewVerificationAdapter(this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Back navigation targets the "router_screen_login" route explicitly rather than simply
        // popping this screen.
        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back("router_screen_login"))
        }

        toolbarController.setBackIconToClose()

        sendButton.text = stringProvider.codeText
        sendButton.text = context.string(R.string.auth_info_user_next_button)

        // If the arguments are missing or of another type, the whole block is skipped: no click
        // handler, no progress, no flow collection and no field request.
        val arguments = arguments as? EmailOrPhoneArguments
        arguments?.let { args ->
            sendButton.setOnClickListener {
                val inputedText = getInputedText(adapter)
                // Check does input text is Email or Phone for current screen
                if ((args.type == "email" && isEmail(inputedText)) || (args.type == "phone" && isPhone(inputedText))) {
                    viewModel.verify(args.type, inputedText)
                } else {
                    showMessage(Message.Resource(R.string.common_input_data_validation_1007_error))
                }
            }

            // The progress bar reflects this step's position in the multi-step flow, taken from
            // the arguments.
            progressBar.setMax(args.maxProgress)
            progressBar.setProgress(args.currentProgress)

            // The collector is started before request below so the Success result is observed. The
            // initial Loading value from the StateFlow is received and ignored.
            lifeCycleScope.launch {
                viewModel.dataFlow.collect { result ->
                    when (result) {
                        is EmailOrPhoneViewModel.Result.Error -> {
                            // The error message is shown for every error, including the 4006 case
                            // that also navigates.
                            showMessage(CommonMessage.error(result.t))
                            val exception = result.t as? CodeException
                            // Sending to enter verification code screen
                            when (exception?.code) {
                                // For this code the screen still navigates to the code screen,
                                // reusing the typed input. Unlike OnNewCodeRequested, no expire or
                                // end times and no stored input are saved first.
                                4006 -> {
                                    // The arguments are re-read here because the outer args name
                                    // is shadowed by the lambda parameter it below.
                                    val arguments = this@EmailOrPhoneScreen.arguments as? EmailOrPhoneArguments
                                    arguments?.let {
                                        val inputedText = getInputedText(adapter)
                                        navigate(
                                            AuthRouter.toCodeScreen(
                                                it.type,
                                                inputedText,
                                                it.currentProgress,
                                                it.maxProgress
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        is EmailOrPhoneViewModel.Result.Loading -> {
                        }
                        is EmailOrPhoneViewModel.Result.Success -> {
                            // The adapter's items are replaced, so getInputedText reads from this
                            // new list afterwards.
                            adapter.setData(result.data)
                        }
                        is EmailOrPhoneViewModel.Result.OnNewCodeRequested -> {
                            // The expire time is stored as received, keyed by the verification
                            // type.
                            resourceManager.saveExpireTime(
                                args.type,
                                result.verified.expireTime
                            )
                            // The end time is absolute: the current time plus the resend delay.
                            // For example, getTime 1000 and resendTime 60 store 1060.
                            resourceManager.saveEndTime(
                                args.type,
                                timeHandler.getTime() + result.verified.resendTime
                            )
                            // The input is read again from the adapter at the moment of the
                            // result, and saved before navigating so the code screen can find it.
                            val inputedText = getInputedText(adapter)
                            resourceManager.saveStoredInput(inputedText)
                            navigate(
                                AuthRouter.toCodeScreen(
                                    args.type,
                                    inputedText,
                                    args.currentProgress,
                                    args.maxProgress
                                )
                            )
                        }
                    }
                }
            }
            // The field list is requested once per onCreate, for the type given in the arguments.
            viewModel.request(args.type)
        }
    }

    /**
     * Only the first item whose formType is "text_input" is used. Without one, the empty string is
     * returned, which fails both validators and shows the validation error.
     */
    fun getInputedText(adapter: NewVerificationAdapter): String {
        // return input of the first text input field
        val item =
            adapter.items.firstOrNull { it.formType == "text_input" }
        return item?.input ?: ""
    }


    private fun isEmail(email: String): Boolean {
        return email.matches("^[^@]+@[^@]+\\.[^@]+\$".toRegex())
    }

    private fun isPhone(phone: String): Boolean {
        // Surrounding spaces are trimmed first. Then at least 9 characters, all digits, plus,
        // space, parentheses or hyphen, are required, so "+1 (555) 12" passes and "12345678"
        // fails.
        return phone.trim().matches("^[0-9+\\ ()-]{9,}$".toRegex())
    }

    /**
     * Only the "click" action on "skip_btn" items does anything. Every other action or form type
     * is ignored.
     */
    override fun onItemClick(item: VerificationModel, action: String) {
        when (action) {
            "click" -> {
                when (item.formType) {
                    "skip_btn" -> {
                        val arguments = arguments as? EmailOrPhoneArguments
                        arguments?.let {
                            // The accept callback runs only from the dialog's positive button,
                            // after the keyboard is hidden.
                            showSkipDialog(it.type) { skipAcceptAction(it, this) }
                        }
                    }
                }
            }
        }
    }

    fun showSkipDialog(type: String, onAccept: () -> Unit) {
        val builder = MaterialAlertDialogBuilder(context)
            .setPositiveButton(R.string.auth_info_email_skip_verification_button_text) { _, _ ->
                root.hideKeyboard()
                onAccept.invoke()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setTitle(R.string.auth_info_email_skip_verification_title_text)
        // For a type other than "email" or "phone", the dialog shows no message.
        when (type) {
            "email" -> {
                builder.setMessage(R.string.auth_verif_email_ok_btn_hint_text)
            }
            "phone" -> {
                builder.setMessage(R.string.auth_skip_verif_phone_hint)
            }
        }

        // The layout is changed after show because the window and its attributes are set up by
        // then.
        val dialog = builder.show()
        // The width is capped by the screen width. For example, a 1080 px screen and a 900 px
        // dimension give 900, while a 720 px screen gives 720.
        val width = minOf(
            dialog.context.resources.displayMetrics.widthPixels,
            dialog.context.resources.getDimensionPixelSize(R.dimen.auth_email_dialog_width)
        )
        // The current window height is reapplied unchanged, so only the width is altered.
        dialog.window?.setLayout(width, dialog.window?.attributes?.height!!)
    }
}
