/*
 * Keeps the signed-in user's profile for the current company as an encrypted UserTable record and
 * hands it out decrypted as a User. Field values are encrypted through CipherService before
 * UserProvider stores them, and loadUser decrypts them again to build the User. The mutable
 * userData record is the working copy that the setters change; it is picked by the id from
 * CompanyIdProvider and replaced by saveUser and setAccount. The decoded User is cached in
 * userCache, which notifyDataChanged rebuilds after writes and clearUserCache empties so the next
 * read of user loads it again.
 */
package com.elberex.core.data.user

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.lazyInject
import com.elberex.core.providers.UserProvider
import com.elberex.core.services.CipherService
import com.elberex.core.services.auth.AuthStorage
import java.util.Locale
import javax.inject.Singleton

@Singleton
class UserStorage {
    private val userProvider: UserProvider =
        BaseApp.getApplication().assembly.getInstance(UserProvider::class.java)
    private val companyIdProvider: CompanyIdProvider =
        BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java)
    private val authStorage: AuthStorage by lazyInject()
    /**
     * This runs during construction, so getLastAccount may rely only on userProvider and
     * companyIdProvider, which are declared above; cipherService is assigned after this line.
     */
    private var userData: UserTable = getLastAccount()
    private val cipherService = BaseApp.getApplication().assembly
        .getInstance(CipherService::class.java)
    private var userCache: User? = null

    var isLogoutByUser = false

    /**
     * The getter reads a fresh record for the current company on each call, while the setter
     * changes the working userData, so the two can differ once the company id changes.
     */
    var biometryWasShown: Boolean
        get() = getLastAccount().biometryWasShown
        set(value) {
            userData.biometryWasShown = value
            // A record whose id is not positive is changed only in memory and is not written to
            // the provider.
            if (userData.id > 0) {
                userProvider.addObject(userData)
            }
        }

    var isBiometricWasShownOptionReset = false

    fun setLastInputedLoginField(value: String) {
        userData.apply {
            lastInputedLoginField = cipherService.encrypt(value.toByteArray()).orEmpty()
        }
        if (userData.id > 0) {
            userProvider.addObject(userData)
        }
        // The cached User is rebuilt even when the record was not persisted.
        notifyDataChanged()
    }

    val user: User get() {
        // The first read decodes the record; later reads return the cache until notifyDataChanged
        // or clearUserCache replaces or drops it.
        return userCache ?: loadUser().also {
            userCache = it
        }
    }

    private fun loadUser(): User {

        // If the company id changed since userData was loaded, the record for the current company
        // is fetched first.
        if (companyIdProvider.get() != userData.companyId) {
            userData = getLastAccount()
        }

        // A value that fails to decrypt becomes an empty string for the user's own fields but
        // stays null for the chief fields; a userType of 1 maps to BOSS and any other value maps
        // to USER.
        return User(
            id = userData.id,
            login = cipherService.decrypt(userData.login)?.toString(charset = Charsets.UTF_8).orEmpty(),
            firstName = cipherService.decrypt(userData.firstName)?.toString(charset = Charsets.UTF_8).orEmpty(),
            lastName = cipherService.decrypt(userData.lastName)?.toString(charset = Charsets.UTF_8).orEmpty(),
            email = cipherService.decrypt(userData.email)?.toString(charset = Charsets.UTF_8).orEmpty(),
            phone = cipherService.decrypt(userData.phone)?.toString(charset = Charsets.UTF_8).orEmpty(),
            avatar = userData.avatar ?: ApiFile("", 0),
            groups = userData.groups ?: ArrayList(),
            allowSkipMaterials = userData.allowSkipMaterials,
            chief = Chief(
                name = cipherService.decrypt(userData.chiefName)?.toString(charset = Charsets.UTF_8),
                email = cipherService.decrypt(userData.chiefEmail)?.toString(charset = Charsets.UTF_8),
                phone = cipherService.decrypt(userData.chiefPhone)?.toString(charset = Charsets.UTF_8)
            ),

            role = if (userData.userType == 1) User.Role.BOSS else User.Role.USER,
            isEmailVerified = userData.isEmailVerified,
            savePassword = userData.savePassword,
            useBiometricAuth = userData.useBiometricAuth,
            rating = userData.rating,
            points = userData.points,
        )
    }

    /**
     * When the company has no stored record, this returns a new blank UserTable that is not saved.
     */
    fun getLastAccount(): UserTable {
        return userProvider.getByCompanyId(
            companyIdProvider.get()
        ) ?: UserTable()
    }

    @JvmOverloads
    fun saveUser(
        user: User?,
        savePassword: Boolean? = null,
        useBiometric: Boolean? = null,
        authType: String? = null
    ) {
        if (user != null) {
            // The lookup is by user id, so stored fields that this method does not overwrite, such
            // as the password, are kept.
            val userData = userProvider.getObject(user.id) ?: UserTable()
            userData.apply {
                id = user.id
                // Login and email are lowercased with the default locale before encryption, so
                // loadUser returns them in lowercase.
                login = user.login.lowercase(Locale.getDefault()).toByteArray().let { login ->
                    cipherService.encrypt(login)
                }.orEmpty()
                firstName = cipherService.encrypt(
                    value = user.firstName.toByteArray()
                ).orEmpty()
                lastName = cipherService.encrypt(
                    value = user.lastName.toByteArray()
                ).orEmpty()

                email = cipherService.encrypt(
                    value = user.email.lowercase(Locale.getDefault()).toByteArray()
                ).orEmpty()

                phone = cipherService.encrypt(
                    value = user.phone.toByteArray()
                ).orEmpty()
                avatar = user.avatar
                groups = ArrayList(user.groups)
                userType = if (user.role == User.Role.BOSS) {
                    1
                } else {
                    0
                }

                isEmailVerified = user.isEmailVerified
                allowSkipMaterials = user.allowSkipMaterials

                chiefName = user.chief.name?.let {
                    cipherService.encrypt(
                        value = it.toByteArray()
                    )
                }.orEmpty()
                chiefEmail = user.chief.email?.let {
                    cipherService.encrypt(
                        value = it.toByteArray()
                    )
                }.orEmpty()
                chiefPhone = user.chief.phone?.let {
                    cipherService.encrypt(
                        value = it.toByteArray()
                    )
                }.orEmpty()

                companyId = companyIdProvider.get()

                savePassword?.let {
                    // savePassword and useBiometric, when given, are written to the record being
                    // saved here.
                    this.savePassword = it
                }
                useBiometric?.let {
                    this.useBiometricAuth = it
                }
                authType?.let {
                    this.authType = it
                }
                // This copies the last typed login from the previous working record into the saved
                // one, so that value carries over to the new record.
                this.lastInputedLoginField = this@UserStorage.userData.lastInputedLoginField
                rating = user.rating ?: 0
                points = user.points ?: 0
            }

            userProvider.addObject(userData)

            // The saved record becomes the working copy only after it has been written.
            this.userData = userData

            notifyDataChanged()
        }
    }

    /**
     * The record is saved and the cache rebuilt only when both names are given and both encrypt;
     * otherwise a first name that was already assigned stays only in memory.
     */
    fun setFirstAndLastName(firstName: String?, lastName: String?) {
        userData.apply {
            if (firstName != null) {
                this.firstName = cipherService.encrypt(
                    value = firstName.toByteArray()
                ) ?: return

                if (lastName != null) {
                    this.lastName = cipherService.encrypt(
                        value = lastName.toByteArray()
                    ) ?: return

                    userProvider.addObject(this@UserStorage.userData)

                    notifyDataChanged()
                }
            }
        }
    }

    fun setAccount(
        id: Int,
        login: String,
        password: String,
        savePassword: Boolean,
        useBiometric: Boolean?
    ) {
        // Unlike saveUser, this stores the login without lowercasing it and also sets the last
        // typed login to that encrypted login.
        userData = userProvider.getObject(id) ?: UserTable()
        userData.apply {
            this.id = id
            this.login = cipherService.encrypt(value = login.toByteArray()).orEmpty()
            this.password = cipherService.encrypt(value = password.toByteArray()).orEmpty()
            this.savePassword = savePassword
            this.useBiometricAuth = useBiometric
            lastInputedLoginField = this.login
            companyId = companyIdProvider.get()
        }

        userProvider.addObject(userData)

        notifyDataChanged()
    }

    fun resetBiometricShown() {
        // Clears the flag on every stored record, not only on the current company's record, and
        // does not refresh userCache.
        val users = userProvider.getList()
        userProvider.set(users.map {
            it.apply {
                biometryWasShown = false
            }
        })
    }

    fun notifyDataChanged() {
        // This rebuilds from userData, so it can also reload the record when the company id has
        // changed.
        userCache = loadUser()
    }

    fun clearUserCache() {
        userCache = null
    }

    /**
     * True only when an access token exists and is not empty.
     */
    fun isLoggedIn() = authStorage.getAccessToken()?.isNotEmpty() == true

}
