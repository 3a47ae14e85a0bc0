/*
 * save() runs two server calls in order on the IO dispatcher and reports through message() and
 * navigate(). The saving flag frames the whole run, and the finally block always clears it. After
 * a successful change the stored account is rewritten with the new password, a success text is
 * shown and the screen goes back.
 */
package com.elberex.profile.screens.edit

import androidx.lifecycle.viewModelScope
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.data.api.ErrorBean
import com.elberex.core.data.user.UserAccountManager
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.profile.services.ProfileApiService
import com.elberex.profile.utils.IResourceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Changes the user's password: the old one is checked by the server first, then the new one is
 * set; a server error is told by its code (a broken password rule with the rule's text). The
 * password kept for the next login becomes the new one.
 */
class EditPasswordViewModel(
    private val profileApi: ProfileApiService,
    private val resources: IResourceManager,
    private val accountManager: UserAccountManager
) : ElberexViewModel() {
    private val savingState = MutableStateFlow(false)

    /** True while the change is on its way. */
    val saving: StateFlow<Boolean> = savingState

    fun save(oldPassword: String, newPassword: String) {
        // A second call while one is running is ignored.
        if (savingState.value) return
        savingState.value = true
        viewModelScope.launch {
            try {
                val check = withContext(Dispatchers.IO) { profileApi.validateOldPassword(oldPassword) }
                // A rejected old password ends the run before the update is tried; finally still
                // clears the flag.
                check.error?.let { return@launch message(errorMessage(it)) }
                val result = withContext(Dispatchers.IO) { profileApi.updatePassword(oldPassword, newPassword) }
                result.error?.let { return@launch message(errorMessage(it)) }
                // The stored account is rewritten only when its id is positive; otherwise nothing
                // stored is changed.
                accountManager.lastAccount.takeIf { it.id > 0 }?.let {
                    accountManager.saveAccount(it.id, it.login, newPassword, it.isSavePasswordCheckBox, it.useBiometricAuth)
                }
                message(Message.Text(resources.getString(Texts.PROFILE_WAS_CHANGED)))
                navigate(Navigation.Back())
            } catch (e: IOException) {
                message(Message.Text(resources.getString(Texts.ERROR_OF_NETWORK)))
            } finally {
                savingState.value = false
            }
        }
    }

    private fun errorMessage(error: ErrorBean<*>): Message {
        // A list in log gives one rule per line; any other log gives an empty string.
        val rules = (error.log as? List<*>)?.joinToString("\n").orEmpty()
        // Empty parts are dropped, so no blank lines appear. For example, the code text "Weak
        // password" with rules ["8 characters", "One digit"] gives "Weak password\n8
        // characters\nOne digit".
        return Message.Text(listOf(resources.getStringByErrorCode(error.code), rules).filter { it.isNotEmpty() }.joinToString("\n"))
    }
}
