/*
 * Renders the tag list screen as rows, with behaviour split on the injected tablet flag. On
 * phones, the toolbar back icon is set to a close icon both when the menu is prepared and when the
 * screen is shown. On tablets, a close button and a tap on the root view both go back through the
 * presenter. The presenter calls showTags with the converted rows, or showConnectionError when
 * conversion yields none.
 */
package com.elberex.learningprograms.screens.tags

import android.view.Menu
import android.view.View
import androidx.appcompat.app.ActionBar
import com.elberex.core.data.ComponentData
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.rows.RowAdapter
import com.elberex.learning_programs.R
import com.elberex.screens.android.view.ToolbarController
import javax.inject.Inject

class TagsView @Inject constructor(
    @IsTablet private val isTablet: Boolean,
    private val toolbarController: ToolbarController
    ) : ElberexListView<TagsPresenter, RowAdapter<TagsPresenter>>(),
        HorizontalScrollListener.ScrollEventListener {

    /**
     * Reports the screen as transparent exactly when running on a tablet.
     */
    val isTransparent: Boolean
        get() = isTablet
    override fun getTitle(): String = activity.getString(R.string.common_tags_text)
    override fun getLayoutId(): Int = R.layout.screen_tags

    override fun createAdapter(): RowAdapter<TagsPresenter> {
        return RowAdapter(presenter, isTablet, this)
    }

    override fun setActionBar(actionBar: ActionBar) {
        super.setActionBar(actionBar)
        toolbarController.setActionBar(actionBar)
    }

    override fun prepareMenu(menu: Menu) {
        super.prepareMenu(menu)
        if (!isTablet) {
            toolbarController.setBackIconToClose()
        }
    }

    override fun bindView(view: View) {
        super.bindView(view)
        if (isTablet) {
            view.findViewById<View>(R.id.close_button).setOnClickListener {
                presenter.onBackPressed()
            }
            // A tap on the root itself, outside any child that consumes the click, also closes the
            // screen.
            view.setOnClickListener { presenter.onBackPressed() }
        }
    }

    override fun showed() {
        super.showed()
        if (!isTablet) {
            toolbarController.setBackIconToClose()
        }
    }

    fun showTags(items: List<ComponentData>) = adapter.setData(items)

    fun showConnectionError() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

}
