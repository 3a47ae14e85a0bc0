/*
 * Shows two password fields and a save button. A tap hands both texts to EditPasswordViewModel,
 * along with the arguments passed from the code step, and the view model checks and sends them.
 */
package com.elberex.authorization.screens.restore.edit_password

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.elberex.authorization.R
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions

/** The new password, typed twice, after the recovery code was accepted (A4). */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class EditPasswordScreen : ElberexScreen() {
    private val viewModel: EditPasswordViewModel by viewModels()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_edit_password, container, false)

    override fun onCreate() {
        super.onCreate()
        // Without arguments of this exact type no listener is set, so neither back nor save does
        // anything.
        val args = arguments as? Arguments ?: return
        // Back only pops this screen, while a successful save goes back to the login mark.
        root.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { navigate(Navigation.Back()) }
        val password = root.findViewById<EditText>(R.id.new_password)
        val repeat = root.findViewById<EditText>(R.id.repeat_password)
        // The fields are read when save is tapped, not when the screen opens, so the latest typed
        // text is sent.
        root.findViewById<View>(R.id.save_button).setOnClickListener {
            viewModel.save(args, password.text.toString(), repeat.text.toString())
        }
    }

    /** The recovery channel [type], the one the code went to, the accepted [code] and the [login]. */
    class Arguments(val type: String, val preferredType: String, val code: String, val login: String) : ScreenArguments
}
