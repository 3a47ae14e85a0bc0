package com.elberex.discover.screens.details

import com.elberex.screens.ScreenArguments

/** The discover material to show. */
class DiscoverMaterialDetailsArguments(val id: Int) : ScreenArguments
