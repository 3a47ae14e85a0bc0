package com.elberex.core.view.results_widget

/** The "favorites" widget: the user's latest favorites. */
class FavoritesData(val favorites: List<FavoriteWidgetDto>) : WidgetData
