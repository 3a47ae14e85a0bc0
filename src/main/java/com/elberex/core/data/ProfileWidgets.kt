package com.elberex.core.data

import com.elberex.core.data.api.ProfileBean
import com.elberex.core.view.results_widget.Widget

/** The dashboard's data from the server: the user's [profile] and the [widgets] to show. */
class ProfileWidgets(val profile: ProfileBean, val widgets: List<Widget>)
