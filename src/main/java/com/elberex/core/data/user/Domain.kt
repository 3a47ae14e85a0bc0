/*
 * ORMLite row holding one domain text, with an id that the database generates on insert.
 */
package com.elberex.core.data.user

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A portal domain the user has signed in to, kept for the login screen.
 */
@DatabaseTable
class Domain {
    @DatabaseField(generatedId = true)
    var id: Int = 0

    @DatabaseField
    var domain: String = ""
}
