/*
 * Passive view of the material details screen. bindView finds the widgets and routes the read and
 * link buttons to the presenter, and the menu's favorite item does the same. The presenter drives
 * every show and hide method, and the favorite state is kept in a field so it still applies when
 * the menu is created later.
 */
package com.elberex.info.screens.details

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.setImage
import com.elberex.core.toHtml
import com.elberex.core.toModel

/** An info material's page: title, image, text, the "new" badge and the read or link button; the favorite mark in the menu. */
class InfoMaterialDetailsAndroidView : BaseDetailsView<InfoMaterialDetailsPresenter>() {
    /**
     * Every widget field is set in bindView; calling a show or hide method before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var content: View
    private lateinit var title: TextView
    private lateinit var image: ImageView
    private lateinit var description: TextView
    private lateinit var isNewBadge: View
    private lateinit var readButton: Button
    private lateinit var linkButton: Button
    /**
     * Null until prepareMenu runs, or when the menu has no favorite item; updateFavoriteItem then
     * changes nothing.
     */
    private var favoriteItem: MenuItem? = null
    /**
     * Remembered so that a setFavorite before the menu exists is applied once prepareMenu calls
     * updateFavoriteItem.
     */
    private var isFavorite = false

    override fun getLayoutId(): Int = R.layout.screen_info_material_details

    override fun getMenuResourceId(): Int = R.menu.menu_info_material

    override fun bindView(view: View) {
        super.bindView(view)
        content = view.findViewById(R.id.content)
        title = view.findViewById(R.id.title)
        image = view.findViewById(R.id.image)
        description = view.findViewById(R.id.description)
        isNewBadge = view.findViewById(R.id.is_new)
        readButton = view.findViewById(R.id.read)
        linkButton = view.findViewById(R.id.link)
        readButton.setOnClickListener { presenter.onViewDocumentClick() }
        linkButton.setOnClickListener { presenter.onLinkClick() }
    }

    override fun prepareMenu(menu: Menu?) {
        favoriteItem = menu?.findItem(R.id.favorite)
        updateFavoriteItem()
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        // Other items are reported as not handled.
        if (item?.itemId != R.id.favorite) return false
        presenter.onFavoriteClick()
        return true
    }

    fun hideContent() {
        // INVISIBLE keeps the layout space, so the page does not jump when showContent restores
        // it.
        content.visibility = View.INVISIBLE
    }

    fun showContent() {
        content.visibility = View.VISIBLE
    }

    fun showTitle(text: String) {
        title.text = text
        title.visibility = View.VISIBLE
        // Sets both the page's heading and the screen title.
        setTitle(text)
    }

    fun hideTitle() {
        title.visibility = View.GONE
    }

    fun descriptionVisible(html: String) {
        description.text = html.toHtml()
        description.visibility = View.VISIBLE
    }

    fun descriptionInvisible() {
        description.visibility = View.GONE
    }

    fun setImageUrl(source: Image?) {
        // Hidden when there is no image or it has no size; setImage is still called, with null
        // when there is no image at all.
        image.visibility = if (source?.hasAnySize() == true) View.VISIBLE else View.GONE
        image.setImage(source?.toModel())
    }

    fun setFavorite() {
        isFavorite = true
        updateFavoriteItem()
    }

    fun setUnfavorite() {
        isFavorite = false
        updateFavoriteItem()
    }

    private fun updateFavoriteItem() {
        // Icon and title both follow isFavorite: a favorite shows the active bookmark and the
        // "remove" text.
        favoriteItem?.setIcon(if (isFavorite) R.drawable.ic_bookmark_active else R.drawable.ic_bookmark)
        favoriteItem?.setTitle(if (isFavorite) R.string.info_remove_favorite_button else R.string.info_add_favorite_button)
    }

    fun showIsNewBadge() {
        isNewBadge.visibility = View.VISIBLE
    }

    fun hideIsNewBadge() {
        isNewBadge.visibility = View.GONE
    }

    fun showReadButton() {
        readButton.visibility = View.VISIBLE
    }

    fun hideReadButton() {
        readButton.visibility = View.GONE
    }

    fun showLinkButton() {
        linkButton.visibility = View.VISIBLE
    }

    fun hideLinkButton() {
        linkButton.visibility = View.GONE
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    fun showNoNetworkToast() {
        // Shown for a long duration on the screen's root view, like the free-space message below.
        Notifier.notify(root, R.string.common_no_network, Notifier.Length.LONG)
    }

    fun showNoFreeSpaceToast() {
        Notifier.notify(root, R.string.info_no_free_space_text, Notifier.Length.LONG)
    }
}
