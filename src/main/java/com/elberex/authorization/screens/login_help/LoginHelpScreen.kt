/*
 * Builds the help list, feeds it from the view model's item flow, and turns a tap into navigation
 * or an app launch according to the item's type. Collecting the flow starts before request is
 * called. The StateFlow always holds a current list, so the adapter shows whatever the request
 * produced.
 */
package com.elberex.authorization.screens.login_help

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.data.models.SupportItemModel
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.lazyInject
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.screens.support_chooser.PhoneCallAppLauncher
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import kotlinx.coroutines.launch

/**
 * Help with logging in (A8): restore the password, call, write or open the company's support
 * pages, as the configuration offers them.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class LoginHelpScreen : ElberexScreen(), OnItemClickListener {
    private val viewModel: LoginHelpViewModel by viewModels()
    private val emailAppLauncher: EmailAppLauncher by lazyInject()
    private val phoneCallAppLauncher: PhoneCallAppLauncher by lazyInject()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_login_help, container, false)

    override fun onCreate() {
        super.onCreate()
        // The toolbar's navigation icon goes back.
        root.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { navigate(Navigation.Back()) }
        val adapter = LoginHelpAdapter(this)
        root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Each new list replaces the adapter's items; the collection is tied to the screen's
        // lifecycle scope.
        lifeCycleScope.launch { viewModel.items.collect(adapter::setItems) }
        // Asks for the help rows, including the password restore row.
        viewModel.request()
    }

    override fun onItemClick(item: SupportItemModel) {
        // For "email", "faq" and "telegram", item.description carries the address or the link.
        // Types not listed here do nothing.
        when (item.type) {
            "password" -> navigate(AuthRouter.toRestorePasswordScreen())
            "phone" -> phoneCallAppLauncher.start(null, false, null)
            "email" -> emailAppLauncher.start("", true, item.description)
            "faq", "telegram" -> navigate(Navigation.Url(item.description))
        }
    }
}
