/*
 * Turns a widget JSON object into a Widget by reading five scalar fields leniently and handing the
 * whole object to Gson for its data. Gson is fetched through a function on every call, so the
 * instance can be supplied after this deserializer is built.
 */
package com.elberex.core.view.results_widget

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a dashboard [Widget]: its id, name, order, type and module id, and its data by its type
 * (through the [WidgetData] deserializer of the final [gson]).
 */
class WidgetDeserializer(private val gson: () -> Gson) : JsonDeserializer<Widget> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Widget {
        val widget = json.asJsonObject
        // A missing field, JSON null, an object or an array gives 0. A numeric string such as "7"
        // gives 7. A non-numeric string makes asInt throw NumberFormatException.
        fun int(name: String) = widget.get(name)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        // Any absent or non-primitive value gives "", and numbers come back as text, for example
        // 12 becomes "12".
        fun string(name: String) = widget.get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        return Widget(
            id = int("id"),
            name = string("name"),
            order = int("order"),
            type = string("type"),
            moduleId = int("module_id"),
            data = gson().fromJson(widget, WidgetData::class.java)
        )
    }
}
