/*
 * Builds and shows a popup menu tied to an anchor view. Callers chain setAnchorView and addItem,
 * then call build with a Context, then call show. build inflates the popup layout, fills its
 * RecyclerView through popupAdapter with the collected items, and wraps the result in a
 * PopupWindow that show drops below the anchor. The builder hands itself to the adapter as the
 * DismissPopup, so items can close the window through dismiss. A layout listener on the list moves
 * the popup above the anchor when the list gets less height than its rows need.
 */
package com.elberex.core.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.dp

class CustomPopupMenuBuilder : DismissPopup {
    var popupWindow: PopupWindow? = null
    @LayoutRes private val backgroundId: Int = R.layout.popup_background_layout
    private var anchorView: View? = null
    /**
     * Created with this builder as its DismissPopup, so it exists before build and gets the items
     * only when build runs.
     */
    var popupAdapter: PopupMenuAdapter = PopupMenuAdapter(this)
    /**
     * Menu entries in the order addItem was called, passed to popupAdapter in build.
     */
    private val items: MutableList<MenuData> = mutableListOf()

    fun setAnchorView(targetView: View): CustomPopupMenuBuilder {
        anchorView = targetView

        return this
    }

    fun addItem(@DrawableRes iconId: Int, @StringRes textId: Int, listener: () -> Unit): CustomPopupMenuBuilder {
        items.add(
            MenuData(iconId, textId, listener)
        )

        return this
    }

    fun build(context: Context): CustomPopupMenuBuilder {
        val popupMenuView = View.inflate(context, backgroundId, null)
        val list = popupMenuView.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(context)
        // The true flag makes the window focusable; the width is context.dp(230f) cut to Int and
        // the height wraps the content.
        popupWindow = PopupWindow(popupMenuView, context.dp(230f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupAdapter.setItems(items)
        list.adapter = popupAdapter
        // When the list doesn't fit below the anchor, show the popup above it instead
        list.viewTreeObserver.addOnGlobalLayoutListener {
            popupWindow?.apply {
                // Estimates the full list height from the first row, e.g. 4 rows of 48 px give 192
                // px; a smaller list height means the menu didn't fit below the anchor.
                val listHeight = list.getChildAt(0).height * list.childCount
                val cardContentLayoutParamsPadding = if (list.height < listHeight) {
                    val cardContentLayoutParams =
                        popupMenuView?.findViewById<View>(R.id.card_content)?.layoutParams
                    cardContentLayoutParams as? ViewGroup.MarginLayoutParams
                } else null

                val cardContentHeightWithMargin =
                    (cardContentLayoutParamsPadding?.topMargin ?: 0) + (cardContentLayoutParamsPadding?.bottomMargin
                        ?: 0)

                if (list.height < listHeight) {
                    popupWindow?.dismiss()
                    // The negative y offset of rows plus anchor height plus card margins lifts the
                    // popup above the anchor, e.g. 192 + 40 + 16 gives -248.
                    popupWindow?.showAsDropDown(
                        anchorView,
                        0,
                        -(listHeight + (anchorView?.height
                            ?: 0) + cardContentHeightWithMargin)
                    )
                }
            }
        }

        return this
    }

    fun show() {
        popupWindow?.showAsDropDown(anchorView)
    }

    override fun dismiss() {
        popupWindow?.dismiss()
    }
}
