/*
 * Abstract contract for the update screen: implementations expose flows that the screen collects
 * and two actions that it calls.
 */
package com.elberex.update_common.viewmodel

import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.update_common.data.UpdateState
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The update screen's model: [request] loads the last build, [onUpdateClick] gets it; [openLink]
 * is what to hand to the system to install, [error] a failed download.
 */
abstract class UpdateViewModel : ElberexViewModel() {
    /**
     * A SharedFlow rather than a StateFlow, so it needs no value before the first emission.
     */
    abstract val updateState: SharedFlow<UpdateState>
    abstract val openLink: StateFlow<String?>
    abstract val error: StateFlow<Throwable?>

    abstract fun request()

    abstract fun onUpdateClick()
}
