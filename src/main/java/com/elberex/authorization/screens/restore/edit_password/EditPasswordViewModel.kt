/*
 * Checks the two typed passwords locally, then posts the channel, the login, the accepted code and
 * the new password in one request. The reply becomes either a success message plus navigation back
 * to login, or an error message. All output goes through the base view model's message and
 * navigate, so save returns nothing.
 */
package com.elberex.authorization.screens.restore.edit_password

import androidx.lifecycle.viewModelScope
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.CodeException
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/**
 * Sets the new password after an accepted recovery code; then the login screen opens again.
 * The password must be typed twice alike.
 */
class EditPasswordViewModel(private val api: AuthRetrofitInteractorService) : ElberexViewModel() {

    fun save(arguments: EditPasswordScreen.Arguments, password: String, repeat: String) {
        // An empty password, or two texts that differ such as "abc" and "abd", shows the mismatch
        // message and no request is made.
        if (password.isEmpty() || password != repeat) {
            message(Message.Resource(R.string.auth_passwords_do_not_match_error))
            return
        }
        viewModelScope.launch {
            try {
                // "value" carries the login the code was sent for, and "type" carries the recovery
                // channel.
                val response = api.setNewPassword(JsonObject().apply {
                    addProperty("type", arguments.type)
                    addProperty("value", arguments.login)
                    addProperty("code", arguments.code)
                    addProperty("password", password)
                })
                // A server-side error is raised as a CodeException so that it takes the same catch
                // path as a network failure.
                response.error?.let { throw CodeException(it.code, it.message) }
                message(Message.Resource(R.string.auth_password_changed_text))
                // Goes back to the login mark, leaving every recovery screen in between.
                navigate(Navigation.Back(AuthRouter.LOGIN_MARK))
            } catch (e: Throwable) {
                message(CommonMessage.error(e))
            }
        }
    }
}
