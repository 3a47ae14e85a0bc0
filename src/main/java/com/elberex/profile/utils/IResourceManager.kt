/*
 * Supplies the edit screens' display strings. Fixed field names and hints each have a method;
 * other strings are keyed by a Texts value or by a server error code.
 */
package com.elberex.profile.utils

import com.elberex.profile.screens.edit.Texts

/** The texts of the profile's edit screens: field names and hints, and the messages of [Texts] and of the server's error codes. */
interface IResourceManager {
    fun getLogin(): String
    fun getPassword(): String
    fun getPhone(): String
    fun getEmail(): String
    fun getEmailHint(): String
    fun getPasswordHint(): String
    fun getGroup(): String
    fun getString(text: Texts): String
    fun getStringByErrorCode(code: Int): String
}
