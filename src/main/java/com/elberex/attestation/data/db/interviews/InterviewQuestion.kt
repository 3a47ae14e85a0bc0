/*
 * Maps an interview question to the "interview_questions" table, keyed by its id; ORMLite uses the
 * empty constructor.
 */
package com.elberex.attestation.data.db.interviews

import com.elberex.core.data.attestation.AttestationQuestionDTO
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A question of an interview kept on the device. */
@DatabaseTable(tableName = "interview_questions")
class InterviewQuestion() {
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "interview_id") var interviewId: Int = 0
    @DatabaseField(columnName = "text") var text: String? = null
    @DatabaseField(columnName = "sort_order") var order: Int = 0

    constructor(dto: AttestationQuestionDTO, interview: Interview) : this() {
        id = dto.id
        // The interview's id comes from the Interview passed in, not from the DTO, which ties the
        // row to that stored interview.
        interviewId = interview.id
        text = dto.text
        order = dto.order
    }
}
