/*
 * Bottom sheet that tells the user a learning material cannot be opened or downloaded, and offers
 * update, confirm or download actions. The layout is chosen from the presenter's fromMaterial
 * argument. Four init methods then fill the same lazily looked-up views for different states,
 * pairing an icon, a title, an optional subtitle and button actions with presenter calls. fadeIn
 * and fadeOut swap the content container with a placeholder.
 */
package com.elberex.learningprograms.screens.material_not_available

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.bottom_sheet.BottomSheetView
import com.elberex.core.utils.TintUtils
import com.elberex.core.view.ElberexButtonView
import com.elberex.learning_programs.R
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior

class MaterialNotAvailableView :
    BottomSheetView<MaterialNotAvailablePresenter>() {

    /**
     * Resolved from the application's assembly when the view is constructed, and supplies every
     * text shown in the init methods.
     */
    private val stringProvider: LearningProgramStringProvider =
        BaseApp.getApplication().assembly
            .getInstance(LearningProgramStringProvider::class.java)

    /**
     * These lazy lookups run on first access against root, so they may only be touched once the
     * layout has been inflated.
     */
    private val container: View by lazy { root.findViewById(R.id.container) }
    private val icon: ImageView by lazy { root.findViewById(R.id.icon) }
    private val titleText: TextView by lazy { root.findViewById(R.id.title) }
    private val subtitleText: TextView by lazy { root.findViewById(R.id.subtitle) }
    private val commonButton: ElberexButtonView by lazy { root.findViewById(R.id.common_button) }
    /**
     * Nullable because findViewById returns null when the inflated layout lacks this id; the ?.
     * calls below then do nothing.
     */
    private val downloadButton: TextView? by lazy { root.findViewById(R.id.download_button) }
    private val placeholder: View by lazy { root.findViewById(R.id.placeholder) }

    override fun bindView(view: View) {
        hideHead()
    }

    /**
     * Hides the real content behind the placeholder and expands the sheet explicitly, because
     * isAutoExpandable returns false.
     */
    override fun fadeIn(view: View) {
        container.visibility = View.INVISIBLE
        placeholder.visibility = View.VISIBLE
        setStateBottomSheet(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * Reverses fadeIn by showing the content and hiding the placeholder, without changing the
     * sheet state.
     */
    override fun fadeOut(view: View) {
        container.visibility = View.VISIBLE
        placeholder.visibility = View.INVISIBLE
    }

    /**
     * fromMaterial true selects the tap layout, and false selects the download layout.
     */
    override fun getLayoutId(): Int {
        return if (presenter.arguments.fromMaterial)
            R.layout.screen_material_tap_not_available
        else
            R.layout.screen_material_download_not_available
    }

    val isTransparent: Boolean
        get() = true

    override fun isAutoExpandable(): Boolean = false

    /**
     * Update state: the main button calls onUpdateClick, and the download button, if present, is
     * hidden.
     */
    fun initUpdateAvailableFields() {
        with(icon) {
            setImageDrawable(
                TintUtils.setDrawableTint(context, R.drawable.ic_update, R.color.secondary)
            )
        }
        with(titleText) {
            text = stringProvider.updateAppText
        }
        with(subtitleText) {
            text = stringProvider.materialWillBeAvailableInNewVersionText
        }
        with(commonButton) {
            setText(stringProvider.updateText)

            setOnClickListener {
                presenter.onUpdateClick()
            }
        }
        with(downloadButton) {
            this?.visibility = View.GONE
        }
    }

    /**
     * No-update state: the subtitle is removed from layout, and the main button confirms by going
     * back through the presenter.
     */
    fun initUpdateNotAvailableFields() {
        with(icon) {
            // Qualified with the outer view's context, whereas the other init methods use the
            // ImageView's own context inside with(icon).
            setImageDrawable(
                TintUtils.setDrawableTint(
                    this@MaterialNotAvailableView.context,
                    R.drawable.ic_feature,
                    R.color.secondary
                )
            )
        }
        with(titleText) {
            text = stringProvider.materialWillBeAvailableInNextVersionsText
        }
        with(subtitleText) {
            visibility = View.GONE
        }
        with(commonButton) {
            setText(stringProvider.confirmText)

            setOnClickListener {
                presenter.back()
            }
        }
        with(downloadButton) {
            this?.visibility = View.GONE
        }
    }

    /**
     * Update state on the download path: the main button updates, and the download button, if
     * present, is shown and calls onDownloadClick.
     */
    fun initUpdateAvailableOnDownloadMaterialsFields() {
        with(icon) {
            setImageDrawable(
                TintUtils.setDrawableTint(context, R.drawable.ic_update, R.color.secondary)
            )
        }
        with(titleText) {
            text = stringProvider.updateAppText
        }
        with(subtitleText) {
            text = stringProvider.notAllMaterialAvailableInCurrentVersion
        }
        with(commonButton) {
            setText(stringProvider.updateText)

            setOnClickListener {
                presenter.onUpdateClick()
            }
        }
        with(downloadButton) {
            this?.visibility = View.VISIBLE
            this?.text = stringProvider.downloadAvailableMaterialsText
            this?.setOnClickListener {
                presenter.onDownloadClick()
            }
        }
    }

    /**
     * No-update state on the download path: the main button is removed, so the download button is
     * the only action.
     */
    fun initUpdateNotAvailableOnDownloadMaterialsFields() {
        with(icon) {
            setImageDrawable(
                TintUtils.setDrawableTint(context, R.drawable.ic_exclamation_in_circle, R.color.secondary)
            )
        }
        with(titleText) {
            text = stringProvider.someMaterialsNotAvailableText
        }
        with(subtitleText) {
            text = stringProvider.fixInNearTimeText
        }
        with(commonButton) {
            visibility = View.GONE
        }
        with(downloadButton) {
            this?.visibility = View.VISIBLE
            this?.text = stringProvider.downloadAvailableMaterialsText
            this?.setOnClickListener {
                presenter.onDownloadClick()
            }
        }
    }
}
