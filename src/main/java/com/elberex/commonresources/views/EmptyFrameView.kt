/*
 * Switches one frame between its content and one view per screen state. State views are registered
 * in a map and added as full-size children that start out hidden. Setting state runs show, which
 * makes only the chosen state's view visible. The first registration takes a snapshot of the
 * children already present as the content views. Default views are built lazily, the first time a
 * state is shown, unless setStateView supplied one first.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elberex.common_utils.notification.Message
import com.elberex.core.R
import com.elberex.core.experemental.screens.notification.CommonMessage

/**
 * A frame that shows one view for the state of a screen's data: loading, an empty list, nothing
 * found, an error... Each [State] has a plain default view (a progress circle or a text) that
 * [setStateView] can replace. The frame's own children (from the layout) are the content, shown
 * only in [State.Content]; [State.Hidden] hides the whole frame, and the next other state shows it
 * again. Otherwise the frame's own visibility is left to the screen, which may hide it over a list
 * that has rows.
 */
class EmptyFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The built-in states are singleton objects, so each one works as a single map key. A Custom
     * subclass is compared by identity, so the same instance must be passed to setStateView and to
     * state.
     */
    sealed class State {
        object Loading : State()
        object List : State()
        object Search : State()
        object SearchStart : State()
        object Filter : State()
        object Error : State()
        object ErrorLoading : State()
        object Network : State()
        object Content : State()
        object Hidden : State()

        /** A screen's own state; it shows the view given with [setStateView], nothing otherwise. */
        open class Custom : State()
    }

    /**
     * Holds one view per state that has been shown or supplied. Each view is a child of this
     * frame, except one that already had another parent.
     */
    private val stateViews = mutableMapOf<State, View>()
    /**
     * The children that existed before the first state view was added, taken as the content. It
     * stays null until then.
     */
    private var contentViews: kotlin.collections.List<View>? = null

    /**
     * The initial Content value does not run the setter, so nothing is hidden or shown until the
     * first assignment.
     */
    var state: State = State.Content
        set(value) {
            // Frame visibility changes only on entering or leaving Hidden. For example, Hidden
            // then Loading makes the frame GONE and then VISIBLE again, while Loading then Error
            // leaves it as it is.
            if (value == State.Hidden) visibility = View.GONE else if (field == State.Hidden) visibility = View.VISIBLE
            field = value
            show(value)
        }

    /** Shows [view] instead of the default view of [state]. */
    fun setStateView(state: State, view: View) {
        // The previous view for this state is detached before the new one is registered, so
        // replacing a view leaves no stale child behind.
        stateViews.remove(state)?.let { removeView(it) }
        addStateView(state, view)
        // Showing the current state again makes a replacement visible at once when its state is
        // already active.
        show(this.state)
    }

    /** Shows the layout [layoutId] instead of the default view of [state]. */
    fun setStateView(state: State, layoutId: Int) =
        setStateView(state, LayoutInflater.from(context).inflate(layoutId, this, false))

    /** Shows the error state with the user text for [error]. */
    fun showError(error: Throwable) {
        // Converts the error to a message, which is either literal text or a string resource.
        val text = when (val message = CommonMessage.error(error)) {
            is Message.Text -> message.string
            is Message.Resource -> context.getString(message.stringId)
        }
        (viewFor(State.Error) as? TextView)?.text = text
        // The text is set only when the Error view is a TextView, as the default one is; a custom
        // view keeps its own content.
        state = State.Error
    }

    private fun addStateView(state: State, view: View) {
        // The snapshot happens before the first state view is added, so only the layout's own
        // children count as content.
        if (contentViews == null) contentViews = (0 until childCount).map { getChildAt(it) }
        stateViews[state] = view
        view.visibility = View.GONE
        // A view that already has a parent is only registered, not added to this frame.
        if (view.parent == null) addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Builds and registers the default view on first use. When a state has no default, it returns
     * null and registers nothing.
     */
    private fun viewFor(state: State): View? = stateViews[state] ?: defaultView(state)?.also { addStateView(state, it) }

    /**
     * Custom states fall to the else branch, so one without a supplied view shows neither a state
     * view nor the content.
     */
    private fun defaultView(state: State): View? = when (state) {
        State.Loading -> ProgressBar(context).apply {
            isIndeterminate = true
        }.let { progress ->
            FrameLayout(context).apply {
                addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
        }
        State.List -> text(R.string.common_nothing_here_error_text)
        State.Search -> text(R.string.common_nothing_found_text)
        // The search-start text gets a fixed id so it can be found by id.
        State.SearchStart -> text(R.string.common_search_start_text).apply { id = R.id.search_start_text }
        State.Filter -> text(R.string.common_filter_nothing_found_text)
        // Error and ErrorLoading show the same text but get separate view instances.
        State.Error, State.ErrorLoading -> text(R.string.common_loading_error_text)
        State.Network -> text(R.string.common_no_network)
        else -> null
    }

    private fun text(res: Int) = TextView(context).apply {
        gravity = Gravity.CENTER
        setText(res)
    }

    private fun show(state: State) {
        // Content and Hidden show no state view, so every registered state view goes GONE.
        val shown = if (state == State.Content || state == State.Hidden) null else viewFor(state)
        stateViews.values.forEach { it.visibility = if (it === shown) View.VISIBLE else View.GONE }
        // Before any state view exists, all current children are treated as content.
        val content = contentViews ?: (0 until childCount).map { getChildAt(it) }
        content.forEach { it.visibility = if (state == State.Content) View.VISIBLE else View.GONE }
    }
}
