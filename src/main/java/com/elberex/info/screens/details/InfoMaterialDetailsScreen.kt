package com.elberex.info.screens.details

import com.elberex.info.InfoAndroidRouter
import com.elberex.info.screens.materials.MaterialsArguments
import com.elberex.screens.Screen
import javax.inject.Inject

/** An info material: its title, image and text, a favorite mark, and the button that opens its file or link. */
class InfoMaterialDetailsScreen @Inject constructor(
    presenter: InfoMaterialDetailsPresenter,
    view: InfoMaterialDetailsAndroidView,
    interactor: InfoMaterialDetailsInteractor
) : Screen<InfoAndroidRouter, InfoMaterialDetailsPresenter, InfoMaterialDetailsAndroidView, InfoMaterialDetailsInteractor, MaterialsArguments>(
    presenter, view, interactor
)
