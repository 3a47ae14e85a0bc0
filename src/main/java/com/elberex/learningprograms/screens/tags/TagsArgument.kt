package com.elberex.learningprograms.screens.tags

import com.elberex.screens.ScreenArguments

/** The tags of category [categoryId] to choose from; [callback] gets the chosen tag (null: none). */
class TagsArgument(val categoryId: Int, val callback: (String?) -> Unit) : ScreenArguments
