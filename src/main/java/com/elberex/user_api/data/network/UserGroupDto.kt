package com.elberex.user_api.data.network

/** A group of the user's path down the group tree. */
class UserGroupDto(val id: Int, val name: String?, val child: UserGroupDto?)
