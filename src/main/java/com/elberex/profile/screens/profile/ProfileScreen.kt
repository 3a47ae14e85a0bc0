/*
 * Shows the user's avatar and name above a list of profile actions, and opens a separate screen
 * for each action that is tapped. In onCreate it finds the views, wires the back button and the
 * adapter's click handler, and starts two lifecycle-scoped collectors: one on the view model's
 * user flow and one on its actions flow. It then calls request(). onResume calls fetch() each time
 * the screen comes back to the foreground.
 */
package com.elberex.profile.screens.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elberex.common_api.data.model.ImageModel
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.setImage
import com.elberex.core.view.ElberexToolbar
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.profile.R

import kotlinx.coroutines.launch

class ProfileScreen : ElberexScreen() {
    private val viewModel: ProfileViewModel by viewModels()

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup,
    ): View = layoutInflater.inflate(R.layout.screen_user_profile, container, false)

    override fun onCreate() {
        super.onCreate()
        val image = root.findViewById<ImageView>(R.id.image)
        val name = root.findViewById<TextView>(R.id.name)
        val list = root.findViewById<RecyclerView>(R.id.list)
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }

        // Each action type is mapped to one router destination, so a new ProfileAction subtype
        // needs its own branch here.
        val actionsAdapter = ProfileActionsAdapter { action ->
            when (action) {
                is ProfileAction.Downloads -> navigate(ProfileAndroidRouter.toDownloadsScreen())
                is ProfileAction.Favorites -> navigate(ProfileAndroidRouter.toFavoritesScreen())
                is ProfileAction.Settings -> navigate(ProfileAndroidRouter.toProfileSettingsScreen())
                is ProfileAction.Info -> navigate(ProfileAndroidRouter.toInfoUserScreen())
            }
        }

        list.adapter = actionsAdapter

        getLifeCycleScope(this).launch {
            viewModel.user.collect {
                // A user without an avatar passes null here, along with the placeholder drawable
                // resource.
                image.setImage(
                    it.avatar?.let(::ImageModel),
                    R.drawable.ic_avatar_highlight
                )
                name.text = it.name
            }
        }

        getLifeCycleScope(this).launch {
            viewModel.actions.collect {
                // Each list the flow emits replaces the adapter's items in full.
                actionsAdapter.setItems(it)
            }
        }

        viewModel.request()
    }

    /**
     * This runs on every resume, so coming back from one of the action screens calls fetch()
     * again.
     */
    override fun onResume() {
        super.onResume()
        viewModel.fetch()
    }
}
