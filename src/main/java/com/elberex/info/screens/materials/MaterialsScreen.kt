package com.elberex.info.screens.materials

import com.elberex.info.InfoAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The info catalogue: the categories, or a category's subcategories with their materials; searchable. */
class MaterialsScreen @Inject constructor(
    presenter: MaterialsPresenter,
    view: MaterialsView,
    interactor: MaterialsInteractor
) : Screen<InfoAndroidRouter, MaterialsPresenter, MaterialsView, MaterialsInteractor, MaterialsArguments>(presenter, view, interactor)
