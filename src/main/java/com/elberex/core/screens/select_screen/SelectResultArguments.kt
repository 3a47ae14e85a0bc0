package com.elberex.core.screens.select_screen

import com.elberex.screens.ResultScreenArguments

/** An item [id] named [name] was chosen under [parentId] in a select screen. */
class SelectResultArguments(val parentId: Int, val id: Int, val name: String) : ResultScreenArguments()
