package com.elberex.discover.screens.list

import com.elberex.screens.ScreenArguments

/** The discover category to list ([categoryId], titled [title]). */
class DiscoverListArguments(val categoryId: Int, val title: String?) : ScreenArguments
