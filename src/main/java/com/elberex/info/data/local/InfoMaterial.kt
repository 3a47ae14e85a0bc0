/*
 * Row of table "info_materials" that is also a Downloadable. Its download url and size are copied
 * from the attachment by recalculateDownloadable. The statistic and the favorite flag are filled
 * in after loading and are never stored in this table.
 */
package com.elberex.info.data.local

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.services.search.api.SearchItemDto
import com.elberex.downloadable.Downloadable
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * An info material kept on the device: its [name] in category [categoryId] (subcategory
 * [subcategoryId]), its HTML [content] and [image], and what it opens: a file ([attachment],
 * downloaded for offline reading as a [Downloadable] of [type] "info", at [url] of [size] bytes),
 * or a [link]. The user's [statistic] and [isFavorite] are joined from their own tables.
 */
@DatabaseTable(tableName = "info_materials")
class InfoMaterial() : Downloadable {
    @DatabaseField(id = true)
    override var id: Int = 0

    @DatabaseField(columnName = "category_id")
    var categoryId: Int = 0

    @DatabaseField(columnName = "subcategory_id")
    var subcategoryId: Int = 0

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var content: String? = null

    /**
     * Stored as serialized bytes in a single column rather than as separate columns; attachment
     * and customSettings are stored the same way.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: Image? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var attachment: ApiFile? = null

    @DatabaseField(columnName = "attachment_name")
    var attachmentName: String? = null

    @DatabaseField
    var link: String? = null

    /** The material's own PDF settings ("allow_pdf_sharing"); empty when the module's apply. */
    @DatabaseField(columnName = "custom_settings", dataType = DataType.SERIALIZABLE)
    var customSettings: HashMap<String, String> = HashMap()

    @DatabaseField
    override var url: String? = null

    @DatabaseField
    override var size: Long = 0

    /**
     * Not a column: InfoCompoundProvider fills it from the statistics table, and saveMaterial
     * reads it to store a statistic.
     */
    var statistic: InfoMaterialStatistic? = null

    /**
     * Not a column: the details interactor sets it from the favorites service.
     */
    var isFavorite: Boolean = false

    override val type: String get() = TYPE

    val isLink: Boolean get() = !link.isNullOrEmpty()

    /**
     * False when attachment is null, or when its url is null or empty.
     */
    val isDocument: Boolean get() = attachment?.url.isNullOrEmpty() == false

    /**
     * Example: "1" or "true" enable sharing; "0", "yes" or a missing key do not.
     */
    val isPdfShareEnabled: Boolean get() = customSettings["allow_pdf_sharing"] == "1" || customSettings["allow_pdf_sharing"] == "true"

    /** What a search offline looks in: the name and the content. */
    val searchContent: List<String> get() = listOfNotNull(name, content)

    constructor(id: Int, categoryId: Int, name: String?, url: String?, size: Long) : this() {
        this.id = id
        this.categoryId = categoryId
        // A null name is stored as an empty string, because name is non-null.
        this.name = name.orEmpty()
        this.url = url
        this.size = size
    }

    /** A material found by the server's search. */
    constructor(dto: SearchItemDto) : this() {
        id = dto.id
        // A missing additionalData leaves both ids at 0; url and size stay unset until
        // recalculateDownloadable runs.
        categoryId = dto.additionalData?.categoryId ?: 0
        subcategoryId = dto.additionalData?.subcategoryId ?: 0
        name = dto.name.orEmpty()
        content = dto.content
        image = dto.image
        attachment = dto.attachment
        link = dto.link
    }

    /** Takes the file to download from [attachment]. */
    fun recalculateDownloadable() {
        // With no attachment, url becomes null and size 0, which keeps the material out of
        // InfoCompoundProvider.downloadableList.
        url = attachment?.url
        size = attachment?.size ?: 0
    }

    companion object {
        const val TYPE = "info"
    }
}
