package com.elberex.core.screens.select_screen

import com.elberex.screens.ResultScreenArguments

/** The group [id] is no longer to be chosen (a select screen found nothing under it). */
class RemoveGroupArguments(val id: Int) : ResultScreenArguments()
