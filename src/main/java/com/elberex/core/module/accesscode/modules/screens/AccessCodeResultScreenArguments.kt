package com.elberex.core.module.accesscode.modules.screens

import com.elberex.screens.ResultScreenArguments

/** An access code was entered: what the user may see has changed and is to be loaded again. */
class AccessCodeResultScreenArguments : ResultScreenArguments()
