/*
 * Pure edits of the APK download state: each returns a copy in which only downloadProgress
 * changes, and null means no download is running.
 */
package com.elberex.update.apk

import com.elberex.update_common.data.UpdateState

/** The download started: 0 %. */
fun progressStartEdit(state: UpdateState.Apk): UpdateState.Apk = state.copy(downloadProgress = 0)

/** The download ended: the update button again. */
fun progressCompleteEdit(state: UpdateState.Apk): UpdateState.Apk = state.copy(downloadProgress = null)

/**
 * A stopped download shows the update button again, as a completed one does.
 */
fun progressStopEdit(state: UpdateState.Apk): UpdateState.Apk = state.copy(downloadProgress = null)

fun progressErrorEdit(state: UpdateState.Apk): UpdateState.Apk = state.copy(downloadProgress = null)

/**
 * The progress is stored as given, not clamped to 0..100.
 */
fun UpdateState.Apk.progressProgressEdit(progress: Int): UpdateState.Apk = copy(downloadProgress = progress)
