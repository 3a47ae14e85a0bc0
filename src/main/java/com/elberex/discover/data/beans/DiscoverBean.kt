/*
 * Maps a discover material to one row of the ORMLite table "discovers", keyed by the material id.
 * ORMLite builds beans read back from the table through the empty constructor and then sets each
 * annotated field. Column names are the field names unless columnName gives a snake-case name.
 */
package com.elberex.discover.data.beans

import com.elberex.commonresources.data.api.Image
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A discover material (a video post) kept on the device: [id], [name], in category [categoryId];
 * its HTML [description], cover [image], video ([video] in SD, [videoHd] in HD when there is one),
 * [tags], and the counts and marks of its readers ([likes] and the user's [isLiked], [views],
 * [comments], [isFavorite]).
 */
@DatabaseTable(tableName = "discovers")
class DiscoverBean() {
    /**
     * Primary key, so each material id has at most one row.
     */
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String? = null

    @DatabaseField(columnName = "category_id")
    var categoryId: Int = 0

    @DatabaseField
    var description: String? = null

    /**
     * Stored as a serialized blob, so Image has to be Serializable, and the column cannot be
     * queried by its parts.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: Image? = null

    @DatabaseField
    var video: String? = null

    @DatabaseField(columnName = "video_hd")
    var videoHd: String? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var tags: ArrayList<String> = ArrayList()

    @DatabaseField
    var likes: Int = 0

    @DatabaseField(columnName = "is_liked")
    var isLiked: Boolean = false

    @DatabaseField
    var views: Int = 0

    @DatabaseField
    var comments: Int = 0

    @DatabaseField(columnName = "is_favorite")
    var isFavorite: Boolean = false

    /** When it was published (seconds). */
    @DatabaseField
    var date: Long = 0

    /**
     * Fills only id, name and category. The rest keep their defaults: nulls, zeros, false and an
     * empty tag list.
     */
    constructor(id: Int, name: String?, categoryId: Int) : this() {
        this.id = id
        this.name = name
        this.categoryId = categoryId
    }
}
