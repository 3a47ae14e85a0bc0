/*
 * Applies each emitted toolbar state to the dashboard toolbar. It sets the title and, after
 * showing or hiding the new-item marker, renders the menu icon layout into the navigation icon. It
 * shows the messages menu item with its count only when message info is present, and makes the
 * navigation button open the drawer.
 */
package com.elberex.profile.screens.dashboard

import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.elberex.commonresources.views.CounterBadge
import com.elberex.core.gone
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.profile.R
import com.elberex.screens.android.app.activity.ContainerActivity
import kotlinx.coroutines.flow.FlowCollector

internal class ToolbarStateCollector(
    private val toolbar: ElberexToolbar,
    private val menuIcon: View?,
    private val messagesCount: CounterBadge?,
    private val messageMenuItem: MenuItem,
    private val screen: DashboardScreen
) : FlowCollector<DashboardViewModel.ToolbarState> {
    override suspend fun emit(value: DashboardViewModel.ToolbarState) {
        with(receiver = toolbar) {
            title = value.title
            // When menuIcon is null, the navigation icon is set to null.
            navigationIcon = menuIcon?.run {
                val isNew = findViewById<ImageView>(R.id.is_new)
                if (value.isNew) isNew.visible() else isNew.gone()
                // The layout is converted after the marker is toggled, so the image reflects the
                // current isNew value.
                ViewUtils.convertLayoutToImage(context = screen.context, view = menuIcon)
            }
            if (value.messages != null) {
                // A null badge leaves the count unset, but the menu item still becomes visible.
                messagesCount?.setCount(value.messages.count)
                messageMenuItem.isVisible = true
            } else {
                messageMenuItem.isVisible = false
            }
            // The listener is replaced on each emission, and taps do nothing when the screen
            // context is not a ContainerActivity.
            setNavigationOnClickListener {
                screen.context.let {
                    val activity = if (it is ContainerActivity) it else null
                    activity?.openDrawer()
                }
            }
        }
    }
}
