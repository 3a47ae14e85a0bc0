package com.elberex.core

import android.content.Context
import android.os.StatFs

/** The bytes free on the storage that holds the app's private files. */
fun Context.getAvailableSpaceOnDevice(): Long = StatFs(filesDir.absolutePath).availableBytes
