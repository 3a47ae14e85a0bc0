/*
 * Rebuilds a UserTable from the text values of an old row, by column name. It turns integer text
 * into Int or Boolean and gives a default to anything missing.
 */
package com.elberex.core.data.user

import com.elberex.core.data.db.TableMigration

/**
 * Carries a stored account into the new version of [UserTable]: every column that still exists
 * keeps its value; avatar and groups (serialized) start empty.
 */
class UserTableMigration : TableMigration {
    /**
     * Both version numbers are ignored and the result is never null, so every old row is kept on
     * every upgrade.
     */
    override fun update(oldVersion: Int, newVersion: Int, row: Map<String, String?>): Any = UserTable().apply {
        id = row.int("id") ?: 0
        companyId = row.int("companyId") ?: 0
        login = row["login"].orEmpty()
        password = row["password"].orEmpty()
        firstName = row["firstName"].orEmpty()
        lastName = row["lastName"].orEmpty()
        email = row["email"].orEmpty()
        phone = row["phone"].orEmpty()
        userType = row.int("userType") ?: 0
        // "1" gives true; a missing column, NULL or any other text gives false.
        isEmailVerified = row.int("isEmailVerified") == 1
        allowSkipMaterials = row.int("allowSkipMaterials") ?: 0
        chiefName = row["chiefName"].orEmpty()
        chiefEmail = row["chiefEmail"].orEmpty()
        chiefPhone = row["chiefPhone"].orEmpty()
        savePassword = row.int("savePassword") == 1
        // Stays three-valued: NULL or non-numeric text gives null, 1 gives true and any other
        // number gives false.
        useBiometricAuth = row.int("useBiometricAuth")?.let { it == 1 }
        authType = row["authType"]
        lastInputedLoginField = row["lastInputedLoginField"].orEmpty()
        rating = row.int("rating") ?: 0
        points = row.int("points") ?: 0
        biometryWasShown = row.int("biometryWasShown") == 1
    }

    /**
     * An absent column, NULL, or non-integer text such as "1.5" gives null.
     */
    private fun Map<String, String?>.int(column: String) = get(column)?.toIntOrNull()
}
