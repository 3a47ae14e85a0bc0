/*
 * Abstract base for the login screens: a list screen whose presenter drives it through show and
 * hide methods for the registration block, back arrow, messages, dialogs, biometric prompt and
 * interface language. The presenter feeds rows to the list through setData. bindView wires the
 * registration block, the toolbar's navigation and the language action view to presenter calls. It
 * also inflates the toolbar menu before languageMenuItem is first read, then defers
 * presenter.updateBackButton. Beyond lazily bound views, the class keeps no state of its own.
 */
package com.elberex.authorization.screens.login

import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.authorization.R
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.lazyInject
import com.elberex.core.dialogs.SelectInterfaceLocaleDialog
import com.elberex.core.getFlag
import com.elberex.core.gone
import com.elberex.core.screens.biometric.requestBiometric
import com.elberex.core.services.Notifier
import com.elberex.core.showWithCustomizeButtons
import com.elberex.core.string
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

abstract class CommonLoginView :
    AndroidListView<CommonLoginPresenter, ComponentAdapter>() {

    private val registration: View by bind(R.id.registration)
    private val toolbar: ElberexToolbar by bind(R.id.toolbar)
    /**
     * Injected lazily; used only to decide whether the screen is locked to portrait.
     */
    private val isTablet: Boolean by lazyInject(IsTablet::class.java)
    /**
     * The lookup runs on first access, which in bindView comes after inflateMenu. Reading it
     * before the menu is inflated finds no item, and the null fails the non-null MenuItem type.
     */
    private val languageMenuItem: MenuItem by lazy { toolbar.menu.findItem(R.id.language) }

    /**
     * Phones (isTablet false) are forced to portrait, while tablets keep free rotation.
     */
    override fun isForcePortrait() = !isTablet

    override fun getLayoutId(): Int = R.layout.screen_frame_login

    override fun bindView(view: View?) {
        super.bindView(view)
        registration.setOnClickListener { presenter.onRegistrationClick() }
        toolbar.apply {
            inflateMenu(R.menu.login_menu)
            setNavigationOnClickListener { presenter.back() }
        }
        // The listener goes on the item's custom action view. If the item has no action view, the
        // safe call skips it and no language click is wired.
        languageMenuItem.actionView?.setOnClickListener {
            presenter.onSelectLanguageClick()
        }
        // Posted to run after bindView returns, so the presenter decides on the back arrow only
        // once all views and listeners are bound.
        view?.post {
            presenter.updateBackButton()
        }
    }

    fun showToast(text: String) {
        Notifier.notify(root, text, Notifier.Length.LONG)
    }

    /**
     * Fills the title and description inside the registration block before showing it.
     * hideRegistrationButton only changes visibility and leaves these texts in place.
     */
    fun showRegistrationButton(name: String, description: String) {
        registration.findViewById<TextView>(R.id.title).text = name
        registration.findViewById<TextView>(R.id.description).text = description
        registration.visible()
    }

    fun hideRegistrationButton() {
        registration.gone()
    }

    fun showBackButton() {
        toolbar.navigationIcon =
            ContextCompat.getDrawable(context, R.drawable.ic_arrow_back)
        toolbar.setOnClickListener { presenter.back() }
    }

    fun hideBackButton() {
        toolbar.navigationIcon = null
    }


    /**
     * Open so subclasses can adjust rows. The cast assumes the list adapter is a ComponentAdapter.
     */
    open fun setData(data: List<ComponentData>) {
        (adapter as ComponentAdapter).setItems(data)
    }

    fun showConnectionError() {
        Notifier.notify(
            root,
            R.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    fun showSettingsError() {
        MaterialAlertDialogBuilder(context)
            .setMessage(R.string.auth_alert_msg_if_old_backend)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Confirmation dialog: command runs only from the positive button, and cancel just closes the
     * dialog. The positive button is tinted with R.color.wrong through showWithCustomizeButtons.
     */
    fun showWarningDeletingStatistics(
        currentDomain: String,
        oldDomain: String,
        command: () -> Unit
    ) {
        MaterialAlertDialogBuilder(activity)
            .setMessage(
                context.string(
                    R.string.auth_signing_in_new_portal_will_delete_current_data_hint,
                    currentDomain,
                    oldDomain
                )
            )
            .setPositiveButton(R.string.common_delete_content_yes_alert_button) { _, _ ->
                command()
            }
            .setNegativeButton(R.string.common_cancel_button) { _, _ ->
            }
            .showWithCustomizeButtons(R.color.wrong)
            .show()
    }

    /**
     * The keyboard is hidden whenever the screen is hidden, after the base handling.
     */
    override fun hided() {
        super.hided()
        hideKeyboard()
    }

    fun showBiometricAuth(callback: (Boolean) -> Unit) {
        // The biometric outcome is passed to the caller unchanged as a Boolean.
        requestBiometric(activity) { callback(it) }
    }

    fun showSelectInterfaceLangDialog(locales: List<Locale>, callback: (Locale) -> Unit) {
        SelectInterfaceLocaleDialog(context, locales, callback).show()
    }

    fun setInterfaceLanguage(locale: Locale) {
        // Shows the locale's getFlag() text in the language action view. Nothing changes if the
        // action view or its text view is missing.
        languageMenuItem.actionView?.findViewById<TextView>(R.id.language_text)?.text = locale.getFlag()
    }

    fun clearCache() {
        // Clears session cookies from the shared WebView cookie store, with no completion
        // callback. flush then writes the store to persistent storage, and persistent cookies
        // stay.
        CookieManager.getInstance().removeSessionCookies(null)
        CookieManager.getInstance().flush()
    }

    fun showDialog(dialog: Dialog) {
        dialog.create(context).show()
    }
}
