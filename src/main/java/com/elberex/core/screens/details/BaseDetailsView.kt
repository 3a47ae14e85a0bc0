/*
 * Inflates the placeholder once, when the root is ready, hidden and added as the root's last
 * child, which a frame draws on top. The presenter then only toggles its visibility. The class
 * also gives subclasses dp conversion and the action bar title.
 */
package com.elberex.core.screens.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.elberex.core.toPx
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The view of a details screen: while its [BaseDetailsPresenter] loads, a placeholder
 * ([getPlaceHolderLayoutId], e.g. a skeleton of the page; none when 0) covers the content. The
 * placeholder is added over the layout's root, so the root should be a frame.
 */
abstract class BaseDetailsView<PRESENTER : Presenter<*, *, *, *>> : AndroidView<PRESENTER>() {

    private var placeHolder: View? = null

    open fun getPlaceHolderLayoutId(): Int = 0

    override fun onRootInitialized(root: View) {
        super.onRootInitialized(root)
        val layoutId = getPlaceHolderLayoutId()
        // A layout id of 0, or a root that is not a ViewGroup, leaves placeHolder null, and then
        // showing and hiding do nothing.
        if (layoutId != 0 && root is ViewGroup) {
            // The root is passed as the parent only for layout params and the view is not
            // attached, so it can be hidden before addView.
            placeHolder = LayoutInflater.from(root.context).inflate(layoutId, root, false).also {
                it.visibility = View.GONE
                root.addView(it)
            }
        }
    }

    open fun showPlaceHolder() {
        placeHolder?.visibility = View.VISIBLE
    }

    open fun hidePlaceHolder() {
        removePlaceHolder()
    }

    /** Takes the placeholder off the content once the data is shown, whatever [hidePlaceHolder] does. */
    fun removePlaceHolder() {
        placeHolder?.visibility = View.GONE
    }

    /** [value] dp in pixels of this screen's display. */
    fun dpToPx(value: Float): Int = toPx(context, value)

    /** Shows [title] in the action bar. */
    open fun setTitle(title: String) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }
}
