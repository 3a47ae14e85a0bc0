package com.elberex.core.screens.comments

import com.elberex.screens.ScreenArguments

/** The comments of the entity [id] of [contentType] ("learning_programs", "trajectory"); [commentId] is the comment to scroll to. Equal by value, so the same comments screen is found in a stack. */
data class CommentsArguments(val contentType: String, val id: Int, val commentId: Int? = null) : ScreenArguments
