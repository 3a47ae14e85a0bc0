/*
 * ORMLite table of stored accounts, one row per user id. UserTableMigration reads these columns
 * back by name as text. Renaming a column, or storing a Boolean other than as 0/1, therefore needs
 * a matching change there.
 */
package com.elberex.core.data.user

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.data.api.GroupBean
import com.elberex.core.data.db.DatabaseMigration
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The stored account of a user in one company ([companyId]). The personal fields and the
 * password are encrypted by CipherService (Base64 text). Its rows survive database upgrades
 * ([UserTableMigration]).
 */
@DatabaseTable
@DatabaseMigration(migration = UserTableMigration::class)
class UserTable {
    /**
     * The user id alone is the primary key; companyId is an ordinary column.
     */
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var companyId: Int = 0

    @DatabaseField
    var login: String = ""

    /**
     * Encrypted text, which is decrypted when UserAccountManager reads the last account.
     */
    @DatabaseField
    var password: String = ""

    @DatabaseField
    var firstName: String = ""

    @DatabaseField
    var lastName: String = ""

    @DatabaseField
    var email: String = ""

    @DatabaseField
    var phone: String = ""

    /** Not migrated: filled again by the next profile load. */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var avatar: ApiFile? = null

    /** Not migrated: filled again by the next profile load. */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var groups: ArrayList<GroupBean>? = null

    /** 1: a manager (User.Role.BOSS). */
    @DatabaseField
    var userType: Int = 0

    /**
     * Booleans are stored as 0/1, and the migration reads them back as integer text.
     */
    @DatabaseField
    var isEmailVerified: Boolean = false

    @DatabaseField
    var allowSkipMaterials: Int = 0

    @DatabaseField
    var chiefName: String = ""

    @DatabaseField
    var chiefEmail: String = ""

    @DatabaseField
    var chiefPhone: String = ""

    @DatabaseField
    var savePassword: Boolean = false

    /**
     * Nullable so that "never chosen" can be told apart from yes and no.
     */
    @DatabaseField
    var useBiometricAuth: Boolean? = null

    @DatabaseField
    var authType: String? = null

    @DatabaseField
    var lastInputedLoginField: String = ""

    @DatabaseField
    var rating: Int = 0

    @DatabaseField
    var points: Int = 0

    @DatabaseField
    var biometryWasShown: Boolean = false
}
