package com.elberex.certification.data.answers

/** Told to the selection listener when the file picker of a free-text answer closes. */
class FilePickItem(val isClosed: Boolean) : Item
