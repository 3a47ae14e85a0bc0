package com.elberex.core.view.results_widget

/** The banner shown first on a dashboard built from local data, and the [reason] it is. */
class OfflineWidget(val reason: Int) : Widget(type = "offline")
