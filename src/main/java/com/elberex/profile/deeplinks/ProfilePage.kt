/*
 * Lists the profile pages a link can open; INFO is the only one.
 */
package com.elberex.profile.deeplinks

/**
 * A page of the profile (dashboard) module that a link can open; [segment] names it in the link.
 */
enum class ProfilePage(val segment: String) {
    INFO("info")
}
