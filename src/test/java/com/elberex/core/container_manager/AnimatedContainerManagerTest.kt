/*
 * Runs screen transitions through two container managers on a real FrameLayout. Minimal screen
 * classes give each screen a root view inflated against the container. transition() attaches the
 * incoming view when needed, applies the change and lets a second of looper time finish the
 * animations. Afterwards only the incoming view must remain, with no leftover horizontal offset.
 * Each manager is driven one way and then back.
 */
package com.elberex.core.container_manager

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.elberex.core.container_manager.animations.SlideInViewAnimation
import com.elberex.core.container_manager.animations.SlideOutViewAnimation
import com.elberex.core.container_manager.animators.InOutScreenAnimator
import com.elberex.router.navigation.NavigationKey
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** C11: screen transition animations. */
@RunWith(RobolectricTestRunner::class)
class AnimatedContainerManagerTest {
    /**
     * Empty presenter, view and screen types, just enough to satisfy the Screen generics and to
     * give the managers real views to move.
     */
    class TestPresenter : Presenter<RouterWrapper, TestView, Interactor, ScreenArguments>()
    class TestView : AndroidView<TestPresenter>()
    class TestScreen : Screen<RouterWrapper, TestPresenter, TestView, Interactor, ScreenArguments>(
        TestPresenter(), TestView(), Interactor()
    )

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = FrameLayout(activity).also { activity.setContentView(it) }
    private val first = screen()
    private val second = screen()

    /**
     * initAndroidView builds the screen's root view against the container; the view is not
     * attached until addToContainer is called.
     */
    private fun screen() = TestScreen().apply { view.initAndroidView(container, null, activity) }

    private fun transition(manager: com.elberex.screens.container_manager.ContainerManager, key: NavigationKey, add: TestScreen, remove: TestScreen) {
        // On the way back, the earlier screen's view has already been removed, so it is attached
        // again before the change.
        if (add.view.root.parent == null) add.view.addToContainer(container)
        manager.applyViewChanges(key, container, add, remove)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, container.childCount)
        assertSame(add.view.root, container.getChildAt(0))
        // A nonzero translationX would mean a slide animation stopped before its end value.
        assertEquals(0f, add.view.root.translationX, 0f)
    }

    @Test
    fun forwardThenBackLeaveTheRightViewShown() {
        first.view.addToContainer(container)
        val manager = AnimatedContainerManager(SlideInViewAnimation(), SlideOutViewAnimation())
        // Forward brings in the second screen over the first; Back then restores the first and
        // removes the second.
        transition(manager, NavigationKey.Forward, second, first)
        transition(manager, NavigationKey.Back, first, second)
    }

    @Test
    fun screenAnimatorManagerEndsTheSameWay() {
        first.view.addToContainer(container)
        val manager = ScreenAnimatorContainerManager(InOutScreenAnimator(SlideInViewAnimation(), SlideOutViewAnimation()))
        // The screen animator manager is driven with Replace and BackToMark and must end in the
        // same state.
        transition(manager, NavigationKey.Replace, second, first)
        transition(manager, NavigationKey.BackToMark, first, second)
    }
}
