/*
 * Reads the old and new passwords and hands them to EditPasswordViewModel on save. While the view
 * model reports saving, the button is disabled and a progress fades in. Navigation and messages
 * after the save come from the view model.
 */
package com.elberex.profile.screens.edit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.view.ElberexToolbar
import com.elberex.profile.R
import kotlinx.coroutines.launch

/** The password change: the old password and the new one. */
class EditPasswordScreen : ElberexScreen() {
    private val viewModel: EditPasswordViewModel by viewModels()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_profile_edit_password, container, false)

    override fun onCreate() {
        super.onCreate()
        root.findViewById<ElberexToolbar>(R.id.toolbar).setNavigationOnClickListener { navigate(Navigation.Back()) }
        val oldPassword = root.findViewById<EditText>(R.id.old_password)
        val newPassword = root.findViewById<EditText>(R.id.new_password)
        val save = root.findViewById<View>(R.id.save)
        save.setOnClickListener {
            // The keyboard is hidden before the request starts.
            view.hideKeyboard()
            // The texts are read at tap time, so the latest input is sent.
            viewModel.save(oldPassword.text.toString(), newPassword.text.toString())
        }
        lifeCycleScope.launch {
            viewModel.saving.collect { saving ->
                save.isEnabled = !saving
                if (saving) view.fadeInProgress() else view.fadeOutProgress()
            }
        }
    }
}
