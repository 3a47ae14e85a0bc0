package com.elberex.core.view.results_widget

import com.elberex.core.screens.kpi.dto.KpiInformation
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Reads a widget's data: given the widget's JSON (`{"type": ..., "data": ...}`), the "data" part
 * as the [WidgetData] class of the widget's type, with the final [gson] of the service. Data of a
 * type without a class here (or missing data) is an empty [WidgetList].
 */
class WidgetDataDeserializer(private val gson: () -> Gson) : JsonDeserializer<WidgetData> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): WidgetData {
        val widget = json.asJsonObject
        val type = widget.get("type")?.takeIf { it.isJsonPrimitive }?.asString
        val data = widget.get("data")?.takeIf { !it.isJsonNull } ?: return WidgetList<Any>()
        val dataType = dataTypes[type] ?: return WidgetList<Any>()
        return gson().fromJson(data, dataType)
    }

    companion object {
        /** The data class of each widget type the server sends. */
        private val dataTypes: Map<String, Type> = mapOf(
            "continue_learning" to ContinueData::class.java,
            "team" to MyTeamData::class.java,
            "test" to TestData::class.java,
            "month_focus" to MonthFocusData::class.java,
            "results" to object : TypeToken<WidgetList<ResultData>>() {}.type,
            "discover" to DiscoverData::class.java,
            "kpi" to KpiInformation::class.java,
            "badge" to RewardData::class.java,
            "last_activity" to LastActiveData::class.java,
            "learning_items" to LearningProgramData::class.java,
            "favorites" to FavoritesData::class.java,
            "entities_with_passing_date" to DeadlineContentData::class.java,
            "banner" to BannersData::class.java,
            "rating" to RatingData::class.java
        )
    }
}
