/*
 * Shows any failure to open an external file as an error message on the presenter's view.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.showMessage

internal fun LearningProgramDetailsPresenter.showOpenExternalFileError(e: Throwable) {
    view.showMessage(CommonMessage.error(e))
}
