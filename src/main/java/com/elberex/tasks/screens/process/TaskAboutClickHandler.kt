/*
 * Opens a tapped image full-screen from its origin URL, then adds a lifecycle listener for the
 * task to the screen.
 */
package com.elberex.tasks.screens.process

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.api.Image
import com.elberex.core.screens.BaseRouter
import com.elberex.tasks.data.model.TaskModel

class TaskAboutClickHandler(
 private val screen: TaskProcessScreen,
 private val task: TaskModel
) : Function1<ImageModel, Unit> {
	override fun invoke(it: ImageModel) {
		val image = Image(it.origin.url)
		val navigation = BaseRouter.toFullImageScreen(image)
		screen.navigate(navigation)
		screen.addLifecycleListener(TaskAboutLifecycleListener(screen, task))
	}
}
