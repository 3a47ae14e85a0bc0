package com.elberex.core.screens.empty

import com.elberex.core.experemental.screens.StubAndroidView
import com.elberex.screens.ScreenArguments
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A presenter with no logic of its own, for screens and lists whose views do the work.
 */
class EmptyPresenter : Presenter<RouterWrapper, StubAndroidView, Interactor, ScreenArguments>()
