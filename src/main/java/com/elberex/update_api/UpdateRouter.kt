/*
 * One method that passes the new build's link to the system.
 */
package com.elberex.update_api

/** Hands the new build at [link] (a downloaded file or a store page) to the system. */
interface UpdateRouter {
    fun openLink(link: String)
}
