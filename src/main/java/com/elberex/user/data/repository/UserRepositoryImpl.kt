/*
 * Keeps the current user in a memory cache backed by UserStorage and maps between network DTOs,
 * stored User records and the UserTable model returned to callers. fetch saves any successful
 * response to storage and then reloads the cache from storage, so the cache follows storage even
 * when the request fails. getUser calls fetch only when the cache is empty.
 */
package com.elberex.user.data.repository

import com.elberex.common_api.data.model.FileModel
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.data.api.GroupBean
import com.elberex.core.data.user.Chief
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.toApiFile
import com.elberex.core.toBoolean
import com.elberex.user_api.data.UserRepository
import com.elberex.user_api.data.model.UserTable
import com.elberex.user_api.data.network.UserGroupDto
import com.elberex.user_api.data.network.api.UserServiceApi

internal class UserRepositoryImpl(
    val db: UserStorage,
    val network: UserServiceApi
) : UserRepository {

    private var memoryCache: User? = null

    override suspend fun getUser(): UserTable {
        // If storage still has no user after this fetch, the next line throws
        // IllegalStateException.
        if (memoryCache == null) fetch(false)
        val user = memoryCache ?: error("user not exists")
        // A missing avatar becomes an empty URL with size 0 and a missing chief name becomes an
        // empty string. allowSkipMaterials is true only when the stored value is exactly 1.
        return UserTable(
            id = user.id,
            login = user.login,
            firstName = user.firstName,
            lastName = user.lastName,
            email = user.email,
            phone = user.phone,
            avatar = FileModel(
                url = user.avatar?.url ?: "",
                size = user.avatar?.size ?: 0L
            ),
            groups = user.groups.map { mapToUserGroupModel(it) },
            isChief = user.role == User.Role.BOSS,
            isEmailVerified = user.isEmailVerified,
            allowSkipMaterials = user.allowSkipMaterials == 1,
            manager = UserTable.Manager(
                name = user.chief.name ?: "",
                email = user.chief.email,
                phone = user.chief.phone
            )
        )
    }

    /**
     * Reloads the cache from storage without making a network call.
     */
    override fun invalidate() {
        memoryCache = db.user
    }

    override suspend fun fetch(withGroups: Boolean) {
        try {
            // Groups are requested when the caller asks for them or when the cache is empty, so
            // the first load includes them; for example, fetch(false) with a null cache sends 1.
            val response = network.getUser(withGroups || memoryCache == null)
            // A missing success body is thrown here so that the catch block skips saving.
            val body = response.success ?: throw NullPointerException()
            val user = User(
                id = body.id,
                login = body.login ?: "",
                firstName = body.firstName ?: "",
                lastName = body.lastName ?: "",
                email = body.email ?: "",
                phone = body.phone ?: "",
                avatar = body.avatar?.toApiFile() ?: ApiFile("", 0),
                groups = body.groups?.map { mapToGroupBean(it) } ?: emptyList(),
                role = when (body.userType) {
                    // A userType of 1 maps to BOSS; any other value, including null, maps to USER.
                    1 -> User.Role.BOSS
                    else -> User.Role.USER
                },
                isEmailVerified = body.verified.toBoolean(),
                allowSkipMaterials = body.allowSkipMaterial ?: 0,
                chief = Chief(
                    name = body.chief?.name,
                    email = body.chief?.email,
                    phone = body.chief?.phone
                )
            )
            db.saveUser(user)
        } catch (e: Throwable) {
            // Network and mapping failures are only logged, so fetch does not throw them to
            // callers.
            e.printStackTrace()
        }
        // This runs after both success and failure, so a failed request leaves the cache holding
        // whatever storage already had.
        memoryCache = db.user
    }

    /**
     * Recursively maps the single child chain, one nested GroupBean per level.
     */
    private fun mapToGroupBean(dto: UserGroupDto): GroupBean {
        return GroupBean(
            id = dto.id,
            name = dto.name,
            child = dto.child?.let(::mapToGroupBean)
        )
    }

    private fun mapToGroupBean(dto: UserTable.Group): GroupBean {
        return GroupBean(
            id = dto.id,
            name = dto.name,
            child = dto.child?.let(::mapToGroupBean)
        )
    }

    /**
     * A null group name becomes an empty string at each level of the child chain.
     */
    private fun mapToUserGroupModel(dto: GroupBean): UserTable.Group {
        return UserTable.Group(
            id = dto.id,
            name = dto.name ?: "",
            child = dto.child?.let(::mapToUserGroupModel)
        )
    }
}
