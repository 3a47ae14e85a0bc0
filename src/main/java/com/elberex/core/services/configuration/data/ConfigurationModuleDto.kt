package com.elberex.core.services.configuration.data

/** One module of the company (e.g. type "learning_materials"), as the server sends it. */
class ConfigurationModuleDto(
    val id: Int,
    val type: String?,
    val title: String?,
    val available: Boolean?,
    val order: Int?,
    val defaultSettings: HashMap<String, Any>?,
    val link: String?,
    val icon: Icon?,
) {
    /** The module's icon: the url of its picture. */
    class Icon(val src: String?)
}
