/*
 * Stores one test question with its options serialized into a single column. The question is
 * linked to its test by the test's id.
 */
package com.elberex.attestation.data.db.tests

import com.elberex.core.data.attestation.AttestationQuestionDTO
import com.elberex.finaltest.data.common.Option
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.LinkedList

/** A question of a [test] kept on the device: text options, picture options, or an open one (free text). */
@DatabaseTable(tableName = "test_questions")
class TestQuestion() {
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    /**
     * ORMLite stores only the test's id, in test_id, and that is the column Test's foreign
     * collection reads.
     */
    @DatabaseField(foreign = true, columnName = "test_id") var test: Test? = null
    @DatabaseField(columnName = "type") var type: String? = null
    @DatabaseField(columnName = "text") var text: String? = null
    @DatabaseField(columnName = "image") var image: String? = null
    @DatabaseField(columnName = "sort_order") var order: Int = 0
    @DatabaseField(columnName = "recommendation") var recommendation: String = ""
    /**
     * The whole option list is written as one serialized value, which is why it is kept as a
     * Serializable ArrayList.
     */
    @DatabaseField(columnName = "options", dataType = DataType.SERIALIZABLE) var optionList: ArrayList<Option> = ArrayList()

    constructor(dto: AttestationQuestionDTO, test: Test) : this() {
        id = dto.id
        this.test = test
        type = dto.type
        text = dto.text
        image = dto.image
        order = dto.order
        // Missing recommendation or options from the server become empty, so the stored fields are
        // never null.
        recommendation = dto.recommendation.orEmpty()
        optionList = ArrayList(dto.options.orEmpty())
    }

    /**
     * Each read returns a new copy, so callers can change it without touching the stored list.
     */
    val options: LinkedList<Option>
        get() = LinkedList(optionList)

    /** Answered in free text, and checked by a reviewer. */
    val isOpen: Boolean
        get() = type == TYPE_OPEN

    companion object {
        const val TYPE_OPEN = "open"
        /**
         * The type value for a question with picture options.
         */
        const val TYPE_IMAGE = "image"
    }
}
