/*
 * Wires the web login screen to its presenter. The presenter gets a listener: an empty result
 * hides the web layout, and a page title becomes the action bar title.
 */
package com.elberex.authorization.screens.auth2_screen

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.core.screens.wrapper_screen.EmptyWrapperListener
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/**
 * The provider's login page in a web view; the page's title is the screen's, and a page that
 * failed leaves an empty screen with its title cleared.
 */
@ScreenOptions(hasActionBar = OptionValue.ENABLED)
class OAuth2Screen @Inject constructor(
    presenter: OAuth2Presenter,
    view: OAuth2AndroidView,
    interactor: OAuth2Interactor
) : Screen<AuthRouter, OAuth2Presenter, OAuth2AndroidView, OAuth2Interactor, OAuth2Arguments>(presenter, view, interactor) {

    init {
        // The listener reads view on each call, so it uses whatever root and activity the view has
        // at that moment.
        presenter.listener = object : EmptyWrapperListener {
            override fun onEmpty() {
                // INVISIBLE keeps the layout's space. With no root or no such view, this does
                // nothing.
                view.root?.findViewById<View>(R.id.web_layout)?.visibility = View.INVISIBLE
            }

            // If the host is not an AppCompatActivity or has no support action bar, the title
            // stays as it was.
            override fun setTitle(title: String?) {
                (view.activity as? AppCompatActivity)?.supportActionBar?.title = title
            }
        }
    }
}
