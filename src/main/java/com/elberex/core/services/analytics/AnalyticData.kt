package com.elberex.core.services.analytics

/**
 * Attributes a screen gathers for its analytics events (e.g. the title of the opened material),
 * by name; [with] makes a copy with more.
 */
class AnalyticData(values: Map<String, String> = emptyMap()) : HashMap<String, String>(values)
