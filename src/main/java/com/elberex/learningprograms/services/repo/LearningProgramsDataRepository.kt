package com.elberex.learningprograms.services.repo

import com.elberex.core.services.repository.EmitListener

/** Loads a learning program whole from the server into the module's database. */
interface LearningProgramsDataRepository {
    /** Program [id]. */
    class ID(val id: Int)

    /** Loads program [id], telling [listener] how it goes. */
    fun getData(listener: EmitListener<Unit>, id: ID)
}
