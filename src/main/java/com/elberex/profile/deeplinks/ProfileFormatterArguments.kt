/*
 * Holds the module id and page that ProfileFormatter writes into a link.
 */
package com.elberex.profile.deeplinks

class ProfileFormatterArguments(val moduleId: Int, val page: ProfilePage)
