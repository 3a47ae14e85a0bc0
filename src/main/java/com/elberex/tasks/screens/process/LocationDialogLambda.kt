/*
 * Invoking it navigates the view model to the support screen, passing true.
 */
package com.elberex.tasks.screens.process

import com.elberex.core.screens.BaseRouter

private class LocationDialogLambda(private val viewModel: TaskProcessViewModel) : () -> Unit {
  override fun invoke() {
    viewModel.navigate(BaseRouter.toSupportScreen(true))
  }
}
