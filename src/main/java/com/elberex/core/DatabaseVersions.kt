/*
 * Holds one integer schema version per database as const val, so each is a compile-time constant
 * usable in annotation arguments. Values are independent, so changing one database's version
 * leaves the others untouched.
 */
package com.elberex.core

/**
 * Schema versions of the app's databases.
 */
object DatabaseVersions {
    const val Common = 2
    const val Complain = 1
    const val Downloads = 7
    const val Certificates = 7
    const val DeleteMaterials = 6
    const val Discovers = 44
    const val Messages = 21
    const val Info = 29
    const val Tasks = 2
    const val Reminders = 8
    const val Profile = 8
    const val Rating = 6
    const val Configuration = 34
    const val Favorites = 11
    const val DownloadQueue = 10
    const val EventsIsNew = 6
    const val Events = 12
    const val UserStorage = 12
    const val Attestation = 49
    const val LearningPrograms = 50
}
