/*
 * Runs the screen where the user enters a verification code for an email or phone. When its
 * arguments are CodeArguments, onCreate sets the progress bar, feeds every result from
 * CodeViewModel.dataFlow into a ResultCollector together with the list adapter, asks for the form
 * fields, and starts the resend countdown. Edits reported by NewVerificationAdapter go to
 * verifyCodeFields, which submits the code once it is codeLength characters long. The isCodeSend
 * flag, invalidCodeCount and timerJob are shared between these paths. They guard against repeated
 * sends, cap resend requests, and keep a single countdown running.
 */
package com.elberex.authorization.screens.verification.code

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.authorization.R
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.screens.verification.NewVerificationAdapter
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.authorization.services.restore.RestoreResourceManager
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.hideKeyboard
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.DrawableProgressView
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.math.min

@ScreenOptions(hasActionBar = OptionValue.DISABLED)
internal class CodeScreen : ElberexScreen(), NewVerificationAdapter.OnItemClickListener {

    /**
     * codeLength is the exact input length that triggers a send. CODE_INVALID_MAX is the count of
     * invalid codes at which getNewCode stops asking for a new code.
     */
    companion object {
        const val codeLength = 4
        const val CODE_INVALID_MAX = 3
    }

    private val viewModel: CodeViewModel by viewModels()
    private var isCodeSend = false
    private var timerJob: Job? = null
    /**
     * getNewCode reads this value; it is internal, so other code in the module can raise it.
     */
    internal var invalidCodeCount: Int = 0

    internal var resendTime: Int = 0
    /**
     * All four services are looked up once from the application assembly when the screen object is
     * built.
     */
    internal val resourceManager: RestoreResourceManager = BaseApp.getApplication().assembly.getInstance(RestoreResourceManager::class.java)
    internal val verificationStorage: UserVerificationStorage = BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)
    internal val timeHandler: TimeHandler = BaseApp.getApplication().assembly.getInstance(TimeHandler::class.java)
    internal val analyticService: AuthAnalyticService = BaseApp.getApplication().assembly.getInstance(AuthAnalyticService::class.java)
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_verification, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val progressView = root.findViewById<DrawableProgressView>(R.id.progress_bar)
        val nextButton = root.findViewById<ElberexButtonView>(R.id.send_btn)
        val resendButton = root.findViewById<TextView>(R.id.resend_button)
        resendButton.setOnClickListener { getNewCode() }
        resendButton.visibility = View.VISIBLE
        nextButton.visibility = View.GONE

        // The action bar is disabled by ScreenOptions, so this toolbar provides the back arrow,
        // which navigates back.
        with(root.findViewById<Toolbar>(R.id.toolbar)) {
            navigationIcon = ContextCompat.getDrawable(this@CodeScreen.context, R.drawable.ic_arrow_back)
            setNavigationOnClickListener { navigate(Navigation.Back()) }
        }

        val list = root.findViewById<RecyclerView>(R.id.list)

        val adapter = NewVerificationAdapter(this)
            .apply {
                list.layoutManager = LinearLayoutManager(context)
                list.adapter = this
            }

        (arguments as? CodeArguments)?.let { arguments ->
            progressView.setMax(arguments.maxProgress)
            progressView.setProgress(arguments.currentProgress)

            // Collection starts before request is called. Because dataFlow is a StateFlow, the
            // collector still receives the latest value whenever it subscribes.
            getLifeCycleScope().launch {
                viewModel.dataFlow.collect(
                    ResultCollector(
                        screen = this@CodeScreen,
                        adapter = adapter,
                        arguments = arguments
                    )
                )
            }
            viewModel.request(arguments.type, arguments.inputedAdress)
            // The countdown length is the stored end time for this type minus the current time.
            // For example, an end of 1000 with a time of 940 passes 60; an end time already past
            // gives a negative value.
            startTimer(resourceManager.getEndTime(arguments.type) - timeHandler.getTime())
        }
    }

    private fun getNewCode() {
        // With CODE_INVALID_MAX at 3, counts 0, 1 and 2 request a new code; at 3 or more, the
        // limit message is shown instead.
        if (invalidCodeCount < CODE_INVALID_MAX) {
            (arguments as? CodeArguments)?.let { arguments ->
                viewModel.getNewCode(arguments.type, arguments.inputedAdress)
            }
        } else {
            showMessage(Message.Resource(R.string.auth_recover_code_limit_5008_error))
        }
    }

    /**
     * "update" re-checks the input after an edit; "click" acts only on the skip button item. Any
     * other action string is ignored.
     */
    override fun onItemClick(item: VerificationModel, action: String) {
        when (action) {
            "update" -> {
                verifyCodeFields()
            }
            "click" -> {
                if (item.formType == "skip_btn") {
                    (arguments as? CodeArguments)?.let { args ->
                        showSkipDialog(
                            type = args.type,
                            onAccept = SkipAcceptAction(
                                arguments = args,
                                screen = this
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * The positive button hides the keyboard before running onAccept. The message is set only for
     * "email" and "phone"; other types show just the title.
     */
    private fun showSkipDialog(type: String, onAccept: () -> Unit) {
        val dialog = MaterialAlertDialogBuilder(context)
            .setPositiveButton(R.string.auth_info_email_skip_verification_button_text) { _, _ ->
                root.hideKeyboard()
                onAccept()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setTitle(R.string.auth_info_email_skip_verification_title_text)
            .apply {
                when(type) {
                    "email" -> { setMessage(R.string.auth_verif_email_ok_btn_hint_text) }
                    "phone" -> { setMessage(R.string.auth_skip_verif_phone_hint) }
                }
            }.show()

        // Dialog is never wider than the screen
        val dialogWidth = min(
            dialog.context.resources.displayMetrics.widthPixels,
            dialog.context.resources.getDimensionPixelSize(R.dimen.auth_email_dialog_width)
        )
        // The window can be null; when present, only the width is changed and the current height
        // is kept.
        dialog.window?.let { window ->
            window.setLayout(dialogWidth, window.attributes.height)
        }
    }

    private fun verifyCodeFields() {
        val adapter = root.findViewById<RecyclerView>(R.id.list).adapter as? NewVerificationAdapter
        adapter?.let { adapter ->
            val inputedText = getInputedText(adapter)
            // For example, "1234" with isCodeSend false sends the code and sets the flag. A later
            // update with "123" clears it. An update with four characters while the flag is set
            // also clears it, so the next such update sends again.
            if (inputedText.length == codeLength && !isCodeSend) {

                (arguments as? CodeArguments)?.let { arguments ->
                    root.hideKeyboard()
                    // The flag is set before sendCode is called, so an update arriving during the
                    // send does not submit the same code a second time.
                    isCodeSend = true
                    viewModel.sendCode(arguments.type, inputedText)
                }

            } else isCodeSend = false
        }
    }

    private fun getInputedText(adapter: NewVerificationAdapter): String {
        // The first item whose formType is "text_input" holds the code. If there is no such item,
        // or its input is null, the result is an empty string, which never matches codeLength.
        val item = adapter.items.firstOrNull { item -> item.formType == "text_input" }
        return item?.input ?: ""
    }

    internal fun startTimer(time: Long) {
        val resendBtn = root.findViewById<TextView>(R.id.resend_button)
        // The resend button stays disabled and uses the Caption style while the countdown runs.
        resendBtn.isEnabled = false
        resendBtn.isClickable = false
        TextViewCompat.setTextAppearance(resendBtn, R.style.Caption)

        // Any earlier countdown is cancelled first, so only one job drives the resend button at a
        // time.
        timerJob?.cancel()
        timerJob = getLifeCycleScope().launch {
            resendCountdown(time, this@CodeScreen, resendBtn)
        }
    }
}
