/*
 * Wraps a screen's own view in a shared bottom-sheet layout that has a title, a close button and a
 * scrolling body. initAndroidView inflates this wrapper before the base setup runs, and
 * onRootInitialized then places the base content inside the scroll container. Every route to the
 * hidden state (the close button, a tap outside, a drag down) ends in presenter.back() through the
 * state callback. Subclasses can change the title, turn off auto-expansion and hook into fadeIn
 * and fadeOut.
 */
package com.elberex.core.screens.bottom_sheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.types.base.presenter.Presenter
import com.google.android.material.bottomsheet.BottomSheetBehavior

abstract class BottomSheetView<PRESENTER : Presenter<*, *, *, *>> : AndroidView<PRESENTER>() {

    /**
     * Assigned only in initAndroidView, so calling setStateBottomSheet before that throws.
     */
    private lateinit var bottomSheet: BottomSheetBehavior<LinearLayout>
    private lateinit var rootForChild: ViewGroup

    /**
     * These lazy lookups read rootForChild, so they must not be touched before initAndroidView has
     * assigned it.
     */
    private val close: AppCompatImageView by lazy {
        rootForChild.findViewById(com.elberex.core.R.id.close)
    }

    private val nestedScrollContainer: NestedScrollView by lazy {
        rootForChild.findViewById(com.elberex.core.R.id.nested_scroll_container)
    }

    private val bottomSheetLayout: LinearLayout by lazy {
        rootForChild.findViewById(com.elberex.core.R.id.bottom_sheet)
    }

    private val bottomSheetTitle: TextView by lazy {
        rootForChild.findViewById(com.elberex.core.R.id.title_bottom_sheet)
    }

    private val head: LinearLayout by lazy {
        rootForChild.findViewById(com.elberex.core.R.id.head)
    }

    open fun getTitleBottomSheet(): String {
        return ""
    }

    protected open fun isAutoExpandable(): Boolean = true

    protected open fun matchParentBottomSheetHeight(): Boolean = false

    /**
     * Returns the base class's root, which is the subclass content, because getRoot is overridden
     * to return the wrapper.
     */
    protected fun getSuperRoot(): View? {
        return super.getRoot()
    }

    override fun initAndroidView(container: ViewGroup?, progress: View?, activity: Activity?) {
        // Inflated without attaching, since addToContainer attaches it later; it is assigned
        // before the base call because the overridden getRoot and the lazy views read it.
        rootForChild = LayoutInflater.from(activity)
            .inflate(
                com.elberex.core.R.layout.screen_bottom_sheet,
                container,
                false
            ) as ViewGroup

        super.initAndroidView(container, progress, activity)

        close.setOnClickListener {
            hideKeyboard()
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
        }
        bottomSheetTitle.text = getTitleBottomSheet()

        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout).also {
            it.isHideable = true
            // With skipCollapsed set, hiding from expanded goes straight to hidden with no
            // collapsed stop in between.
            it.skipCollapsed = true
            it.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // The close button and the outside tap only set the state, so this single
                        // call handles navigation for all of them.
                        presenter.back()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }

        if (isAutoExpandable()) {
            // Expand once after the first layout pass, then stop listening
            val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED

                    rootForChild.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }

            rootForChild.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
        }

        // Tapping outside the sheet dismisses it
        rootForChild.setOnClickListener{
            hideKeyboard()
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // The sheet starts hidden; the listener above expands it after layout, otherwise it stays
        // hidden until setStateBottomSheet is called.
        bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onRootInitialized(root: View?) {
        super.onRootInitialized(root)

        addToContainerView(nestedScrollContainer)
    }

    /**
     * Called as the sheet comes in ([fadeIn]) and once it is in place ([fadeOut]); a sheet that
     * does not expand by itself expands in [fadeIn].
     */
    open fun fadeIn(view: View) {}

    open fun fadeOut(view: View) {}

    override fun showed() {
        super.showed()
        fadeIn(root)
        // Posting defers fadeOut until after the current message, so it runs after fadeIn.
        root.post { fadeOut(root) }
    }

    protected fun setStateBottomSheet(state: Int) {
        bottomSheet.state = state
    }

    protected fun addToContainerView(containerView: ViewGroup) {
        // Uses super.getRoot() because the overridden getRoot would return the wrapper itself.
        containerView.addView(super.getRoot())
    }

    override fun addToContainer(container: ViewGroup) {
        container.addView(rootForChild)
    }

    override fun removeFromContainer(container: ViewGroup) {
        container.removeView(rootForChild)
    }

    fun hideCloseButton() {
        close.visibility = View.GONE
    }

    fun showCloseButton() {
        close.visibility = View.VISIBLE
    }

    fun hideHead() {
        head.visibility = View.GONE
    }

    /**
     * Callers and the base class see the whole sheet as the root; getSuperRoot gives the content
     * alone.
     */
    override fun getRoot(): View {
        return rootForChild
    }
}
