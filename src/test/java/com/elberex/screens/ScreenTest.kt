/*
 * Walks a Screen through its lifecycle calls and checks which of them reach its presenter and
 * which state it ends in. bind(module) wires the module's router into the presenter and the
 * presenter into the view. Before bind, showed leaves the state null. After bind, each call is
 * taken only from a state that allows it.
 */
package com.elberex.screens

import com.elberex.router.Router
import com.elberex.screens.Screen.ScreenState
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** S2: a screen's lifecycle. */
class ScreenTest {
    /**
     * Records only the presenter callbacks it overrides; paused has no override here, so it never
     * shows in calls.
     */
    class TestPresenter : Presenter<RouterWrapper, TestView, Interactor, ScreenArguments>() {
        val calls = mutableListOf<String>()
        override fun viewCreated() { calls += "created" }
        override fun showed() { calls += "showed" }
        override fun hided() { calls += "hided" }
        override fun destroy() { calls += "destroyed" }
    }

    class TestView : AndroidView<TestPresenter>()

    class TestScreen : Screen<RouterWrapper, TestPresenter, TestView, Interactor, ScreenArguments>(
        TestPresenter(), TestView(), Interactor()
    )

    /**
     * A module with id 1 and a router, which is enough for bind to hand that router to the
     * presenter.
     */
    private val module = object : ScreenModule<RouterWrapper, Nothing?>() {
        override fun getId() = 1
    }.apply { router = RouterWrapper(Router()) }

    @Test
    fun runsThroughItsStates() {
        val screen = TestScreen()
        screen.bind(module)
        assertSame(module.router, screen.presenter.router)
        assertSame(screen.presenter, screen.view.presenter)
        screen.created()
        screen.showed()
        // A second showed while the screen is already shown is not passed on, so calls holds a
        // single showed.
        screen.showed()
        screen.paused()
        screen.hided()
        screen.destroy()
        assertEquals(ScreenState.STATE_DESTROYED, screen.state)
        assertEquals(listOf("created", "showed", "hided", "destroyed"), screen.presenter.calls)
    }

    @Test
    fun refusesTransitionsOutOfOrder() {
        val screen = TestScreen()
        screen.showed()
        assertEquals(null, screen.state)
        screen.bind(module)
        screen.showed()
        // From STATE_SHOWED neither hided nor destroy is taken; the screen has to be paused first.
        screen.hided()
        screen.destroy()
        assertEquals(ScreenState.STATE_SHOWED, screen.state)
        screen.paused()
        // destroy straight from STATE_PAUSED is refused too, while showed from there is accepted.
        screen.destroy()
        assertEquals(ScreenState.STATE_PAUSED, screen.state)
        screen.showed()
        assertEquals(ScreenState.STATE_SHOWED, screen.state)
    }
}
