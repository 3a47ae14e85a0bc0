package com.elberex.core.view.results_widget

/**
 * The content of a dashboard [Widget]; its class follows the widget's type (see
 * [WidgetDataDeserializer]).
 */
interface WidgetData
