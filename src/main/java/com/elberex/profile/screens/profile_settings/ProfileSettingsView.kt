/*
 * Android view layer of the profile settings screen. It inflates the settings layout, forwards
 * each tap to ProfileSettingsPresenter, and exposes setters and show/hide methods through which
 * the presenter pushes profile data, language labels, switch states and row visibility back in.
 * Click handlers are wired once in bindView. The notification and biometric switches are never
 * flipped by their row clicks, so their displayed state depends on the presenter calling the
 * matching set...BtnState method. The avatar, biometric and notification dialogs likewise send the
 * user's choice back to the presenter rather than acting themselves.
 */
package com.elberex.profile.screens.profile_settings

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R as CoreR
import com.elberex.core.bind
import com.elberex.core.capitalize
import com.elberex.core.gone
import com.elberex.core.mediapicker.MediaPicker
import com.elberex.core.mediapicker.pickMedia
import com.elberex.core.services.Notifier
import com.elberex.core.string
import com.elberex.core.toBoolean
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.visible
import com.elberex.profile.R
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.android.view.ToolbarController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale
import javax.inject.Inject

class ProfileSettingsView @Inject constructor(
    private val toolbarController: ToolbarController
) : AndroidView<ProfileSettingsPresenter>() {

    private val biometricSetting: LinearLayout by bind(R.id.biometric_setting)
    /**
     * The switches are looked up lazily from root on first access rather than through bind, so
     * that first access must happen only after the layout exists.
     */
    private val biometricSwitchBtn by lazy { root.findViewById<SwitchCompat>(R.id.use_biometric_btn) }
    private val hapticsSwitchBtn by lazy { root.findViewById<SwitchCompat>(R.id.use_haptics_btn) }
    private val avatarView: ElberexImageView by bind(R.id.avatar)
    private val password: LinearLayout by bind(R.id.password)
    private val passwordDivider: View by bind(R.id.password_divider)
    private val hapticsSetting: LinearLayout by bind(R.id.haptics_setting)
    private val interfaceLanguageSetting: View by bind(R.id.interface_language_button)
    private val interfaceLanguageTextView: TextView by bind(R.id.interface_language_value)
    private val contentLanguageSetting: View by bind(R.id.content_language_button)
    private val contentLanguageTextView: TextView by bind(R.id.content_language_value)
    private val contentLanguageDivider: View by bind(R.id.content_language_divider)
    private val nameView: TextView by bind(R.id.name)
    private val loginView: TextView by bind(R.id.login)
    private val notificationSetting: LinearLayout by bind(R.id.notification_setting)
    private val notificationSwitchBtn by lazy { root.findViewById<SwitchCompat>(R.id.use_notification_btn) }


    override fun getLayoutId(): Int = R.layout.screen_profile_settings

    override fun getTitle(): String {
        return context.resources.getString(R.string.profile_profile_settings_text)
    }

    override fun bindView(view: View) {
        avatarView.setOnClickListener {
            presenter.onAvatarClick()
        }
        password.setOnClickListener {
            presenter.onEditPasswordClick()
        }
        biometricSetting.setOnClickListener {
            presenter.onBiometricSettingClick()
        }
        notificationSetting.setOnClickListener {
            // The switch is not toggled here, so the presenter receives the state before the tap.
            // For example, tapping while unchecked passes false, and the presenter decides whether
            // to turn it on.
            presenter.onNotificationSettingClick(notificationSwitchBtn.isChecked)
        }
        // The haptics row appears only when the system haptic feedback setting reads as enabled.
        // The stored int, with 0 as the fallback when the setting is missing, goes through
        // toBoolean.
        if (Settings.System.getInt(
                context.contentResolver,
                Settings.System.HAPTIC_FEEDBACK_ENABLED,
                0
            ).toBoolean()
        ) {
            hapticsSetting.visible()
            hapticsSetting.setOnClickListener {
                // Unlike the notification row, this row toggles first and then reports, so the
                // presenter gets the new state. For example, an unchecked switch becomes checked
                // and true is passed.
                hapticsSwitchBtn.toggle()
                presenter.onHapticsSettingClick(hapticsSwitchBtn.isChecked)
            }
        } else {
            hapticsSetting.gone()
        }

        interfaceLanguageSetting.setOnClickListener {
            presenter.onSelectInterfaceLangClick()
        }

        contentLanguageSetting.setOnClickListener {
            presenter.onSelectContentLangClick()
        }
    }

    fun setInterfaceLanguage(locale: Locale) {
        // displayLanguage is rendered in the device's default locale, so the label's wording
        // follows the device language rather than the selected locale.
        interfaceLanguageTextView.setText(locale.displayLanguage.capitalize())
    }

    fun setContentLanguage(locale: Locale) {
        contentLanguageTextView.setText(locale.displayLanguage.capitalize())
    }

    override fun setActionBar(actionBar: ActionBar?) {
        super.setActionBar(actionBar)
        toolbarController.setActionBar(actionBar)
    }

    override fun showed() {
        super.showed()
        toolbarController.setBackIconToClose()
    }

    /**
     * Builds a fresh dialog on every call and keeps no reference to it, so repeated calls can
     * stack dialogs.
     */
    fun showChangeAvatarAlert(avatarUrl: String?) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_avatar_edit)
        // A transparent window background lets the custom layout's own background shape show
        // instead of the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<TextView>(R.id.make_photo).run {
            setOnClickListener {
                // The picker result arrives asynchronously through the callback, while the dialog
                // is dismissed immediately without waiting for it.
                activity.pickMedia(MediaPicker.Type.CaptureImage()) {
                    presenter.onImagePicked(it)
                }
                dialog.dismiss()
            }

            setText(R.string.profile_menu_avatar_edit_items_take)
        }

        dialog.findViewById<TextView>(R.id.take_from_gallery).run {
            setOnClickListener {
                activity.pickMedia(MediaPicker.Type.Gallery(false)) {
                    presenter.onImagePicked(it)
                }
                dialog.dismiss()
            }

            setText(R.string.profile_menu_avatar_edit_items_choose)
        }

        // The edit option is kept in a variable because its visibility depends on whether an
        // avatar exists.
        val editCurrentAvatarView = dialog.findViewById<TextView>(R.id.edit_current_avatar)
            .also { view ->
                view.setOnClickListener {
                    presenter.onEditClick()
                    dialog.dismiss()
                }

                view.setText(R.string.profile_menu_avatar_edit_items_edit)
            }

        val dialogAvatarView = dialog.findViewById<ElberexImageView>(R.id.dialog_avatar)
        val editCurrentAvatarDividerView = dialog.findViewById<View>(R.id.edit_current_avatar_divider)

        // A null or empty URL shows the stub drawable and hides the edit option and its divider.
        // Any other URL is wrapped as the small image of a new Image, with -1L as the second
        // ApiFile argument.
        if (!avatarUrl.isNullOrEmpty()) {
            dialogAvatarView.setImage(Image().apply { small = ApiFile(avatarUrl, -1L) })
            editCurrentAvatarView.visibility = View.VISIBLE
            editCurrentAvatarDividerView.visibility = View.VISIBLE
        } else {
            dialogAvatarView.setImageResource(R.drawable.ic_avatar_stub)

            editCurrentAvatarDividerView.visibility = View.GONE
            editCurrentAvatarView.visibility = View.GONE
        }

        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            context.resources.displayMetrics
        )

        // Cancel only closes the dialog and does not notify the presenter.
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    fun setName(name: String) {
        nameView.text = name
    }

    fun setLogin(login: String) {
        loginView.text = login
    }

    fun setAvatar(avatar: Image) {
        avatarView.setImage(avatar)
    }

    fun showDisableBiometricDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.profile_disable_biometrics_text))
        builder.setNegativeButton(android.R.string.cancel, null)
        // Only the positive button reaches the presenter. The negative button has a null listener,
        // so it just closes the dialog.
        builder.setPositiveButton(context.getString(R.string.common_disable_button)) { _, _ ->
            presenter.onDisableBiometricAuth()
        }
        builder.show()
    }

    fun unlockOrientation() {
        // Releases any orientation lock on the hosting activity and lets the system choose again.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    fun showConnectionError() {
        // Resolves the message from the core module's string resources before passing text to
        // Notifier.
        Notifier.notify(
            root,
            context.getString(CoreR.string.common_internet_connect_error_alert_text),
            Notifier.Length.LONG
        )
    }

    fun showAvatarWasChangedToast() {
        Notifier.notify(
            root,
            context.getString(R.string.profile_your_avatar_is_changed),
            Notifier.Length.LONG
        )
    }

    fun showNetworkError() {
        // Passes a resource id from this module's R instead of a resolved string, unlike
        // showConnectionError.
        Notifier.notify(
            root,
            R.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    fun hideBiometricSetting() {
        biometricSetting.visibility = View.GONE
    }

    fun showBiometricSetting() {
        biometricSetting.visibility = View.VISIBLE
    }

    fun setBiometricBtnState(state: Boolean) {
        biometricSwitchBtn.isChecked = state
    }

    fun setNotificationBtnState(state: Boolean) {
        notificationSwitchBtn.isChecked = state
    }

    fun showChangePasswordButton() {
        password.visible()
        // The divider copies the row's visibility after the change, so both stay in step without
        // repeating the constant.
        passwordDivider.visibility = password.visibility
    }

    fun hideChangePasswordButton() {
        password.gone()
        // Same mirroring as in showChangePasswordButton, so the divider disappears together with
        // the row.
        passwordDivider.visibility = password.visibility
    }

    fun showBiometricEnabledMessage() {
        Notifier.notify(root, R.string.profile_sign_in_with_biometry_alert, Notifier.Length.LONG)
    }

    fun setHapticsBtnState(state: Boolean) {
        hapticsSwitchBtn.isChecked = state
    }

    fun showChangeContentLangButton() {
        // The content language row and its divider are always switched together, so no orphan
        // divider remains.
        contentLanguageSetting.visibility = View.VISIBLE
        contentLanguageDivider.visibility = View.VISIBLE
    }

    fun hideChangeContentLangButton() {
        contentLanguageSetting.visibility = View.GONE
        contentLanguageDivider.visibility = View.GONE
    }
	
	fun showDialogToNotificationSettings() {
        val builder = MaterialAlertDialogBuilder(context)

        builder.setMessage(context.string(R.string.profile_setting_enable_notifications_description_text))

        builder.setPositiveButton(CoreR.string.common_go_to_link_button) { _, _ ->
            val packageName = context.packageName
            // Passes this app's package name and uid so the presenter can target the app's own
            // system notification settings page.
            presenter.toNotificationSystemSettings(packageName, context.applicationInfo.uid)
        }

        // Declining reverts the switch to its previous state
        builder.setNegativeButton(CoreR.string.common_cancel_btn) { dialog, _ ->
            notificationSwitchBtn.isChecked = !notificationSwitchBtn.isChecked
            // The dialog is closed only after the switch has been reverted.
            dialog.cancel()
        }

        builder.show()
    }
}
