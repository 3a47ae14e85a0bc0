/*
 * Ties the form rows to FormViewModel. The adapter reports taps and edits back through
 * onItemClick: typed answers go straight into the shared answer store, and drop-down questions
 * open the picker screen. A result from the view model either refreshes the list or, once the form
 * is sent without errors, clears the store, marks the step done and continues. Fields are
 * requested once in onCreate and updated on every resume.
 */
package com.elberex.authorization.screens.verification.form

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
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownRepository
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.hideKeyboard
import com.elberex.core.string
import com.elberex.core.view.DrawableProgressView
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.launch

/**
 * The registration form step (A7): the form's questions as inputs, a drop-down question opening the
 * answer picker. Typed answers and picks are kept in the [FormDropDownRepository] that sending
 * reads; once the server takes the form, the step is done and the next one follows.
 */
class FormScreen : ElberexScreen(), NewVerificationAdapter.OnItemClickListener {

    private val viewModel: FormViewModel by viewModels()
    /**
     * Taken from the application's assembly. The store is a singleton, so the picker screen and
     * this screen work on the same answers.
     */
    private val answers = BaseApp.getApplication().assembly.getInstance(FormDropDownRepository::class.java)
    /**
     * Holds the verification steps still pending; removing FORM marks this step done.
     */
    private val verificationStorage = BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_verification, container, false)

    override fun onCreate() {
        super.onCreate()
        val progressBar = root.findViewById<DrawableProgressView>(R.id.progress_bar)
        val sendButton = root.findViewById<ElberexButtonView>(R.id.send_btn)
        val list = root.findViewById<RecyclerView>(R.id.list)
        // The adapter calls back into this screen; see onItemClick.
        val adapter = NewVerificationAdapter(this)
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)
        (arguments as? Arguments)?.let {
            progressBar.setMax(it.maxProgress)
            progressBar.setProgress(it.currentProgress)
        }
        root.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Back leaves the whole wizard for the login mark, not just this step.
            navigate(Navigation.Back(AuthRouter.LOGIN_MARK))
        }
        sendButton.text = context.string(R.string.auth_info_user_next_button)
        sendButton.setOnClickListener { viewModel.send() }

        lifeCycleScope.launch {
            viewModel.dataFlow.collect {
                when (it) {
                    is FormViewModel.Result.Loading -> {}
                    is FormViewModel.Result.Error -> showMessage(CommonMessage.error(it.t))
                    is FormViewModel.Result.Success -> if (it.isSended && !it.hasError) {
                        // Only a sent form without errors gets here. The answers are cleared first
                        // so the store does not carry them into a later form.
                        answers.clear()
                        verificationStorage.removeScreen(AuthRouter.FORM)
                        navigate(AuthRouter.toAfterLoginScreen())
                    } else {
                        // Any other success, including a sent form with errors, just shows the
                        // rows again.
                        adapter.setData(it.data)
                    }
                }
            }
        }
        viewModel.requestFormFields()
    }

    /** Back from the answer picker: its pick goes into the form. */
    override fun onResume() {
        super.onResume()
        viewModel.updateFields()
    }

    override fun onItemClick(item: VerificationModel, action: String) {
        // Rows without a categoryId are ignored, because that id is the question's key in the
        // answer store.
        val id = item.categoryId ?: return
        when {
            action == "click" && item.inputType == "dropdown" -> {
                // The keyboard is hidden before leaving so it does not stay open over the picker.
                root.hideKeyboard()
                // The picker receives the question id and the row's description.
                navigate(AuthRouter.toFormDropDownScreen(id, item.description))
            }
            // Drop-down rows are skipped here because their answer comes from the picker.
            action == "update" && item.inputType != "dropdown" -> {
                // add appends, so the old answer is removed first: typing "A" then "AB" leaves
                // ["AB"], not ["A", "AB"].
                answers.remove(id)
                answers.add(id, item.input)
            }
        }
    }

    /** The step's place among the verification steps, e.g. 2 of 3. */
    class Arguments(val currentProgress: Int, val maxProgress: Int) : ScreenArguments
}
