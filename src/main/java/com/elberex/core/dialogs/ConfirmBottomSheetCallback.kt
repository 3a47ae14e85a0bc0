package com.elberex.core.dialogs

/** The confirm dialog dismisses on hide like the others. */
internal typealias ConfirmBottomSheetCallback = BaseBottomSheetCallback
