/*
 * Entries of the profile actions menu; only Favorites carries data, its count.
 */
package com.elberex.profile.screens.profile

sealed class ProfileAction {
    class Info : ProfileAction()
    class Settings: ProfileAction()
    class Downloads: ProfileAction()
    class Favorites(val count: Int) : ProfileAction()
}
