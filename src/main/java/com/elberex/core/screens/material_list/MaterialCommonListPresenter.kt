/*
 * Leaves both decisions to subclasses: what a click opens and which material is highlighted, each
 * given the row's MaterialListBean.
 */
package com.elberex.core.screens.material_list

import com.elberex.core.data.MaterialListBean
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The presenter of a list of a user's materials ([MaterialHolder] rows): it opens a tapped
 * material and tells which one is selected (highlighted, e.g. while its details are shown beside
 * the list).
 */
abstract class MaterialCommonListPresenter<ROUTER, VIEW, INTERACTOR, ARGUMENTS> :
    Presenter<ROUTER, VIEW, INTERACTOR, ARGUMENTS>() {

    abstract fun onMaterialClick(material: MaterialListBean)

    abstract fun isMaterialSelected(material: MaterialListBean): Boolean
}
