/*
 * Binds component data into a material list row made of a title, a status info line, a status
 * marker, two images, a badge container and a trajectory icon. Callers hand in ComponentData,
 * whose data map is keyed by component class. setInfo and setBadges work out what the info line
 * says, and showStatus, setIsChecked and setBadges choose the marker drawable. Each child view is
 * resolved lazily through ComponentViewLogic when first touched. Many abstract hooks of
 * AbstractMaterialComponentView are implemented as empty bodies here.
 */
package com.elberex.core.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.StatusBadgeWithTextComponent
import com.elberex.core.data.StatusStringWithTextComponent
import com.elberex.core.providers.StringProvider

/**
 * Open so subclasses can supply a different layout through getViewLayoutId while reusing the same
 * binding code.
 */
open class MaterialListItemComponentView : AbstractMaterialComponentView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getViewLayoutId() = R.layout.material_list_item_view_ds

    /**
     * Resolved once per view at construction from the application's assembly, and used only for
     * the required label.
     */
    private val stringProvider: StringProvider = BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)
    /**
     * Each child view below is looked up on first access rather than at construction, so it comes
     * from whatever layout getViewLayoutId supplied.
     */
    private val title: TextView by lazy { ComponentViewLogic.titleView(this) }
    private val info: StatusTextView by lazy { ComponentViewLogic.infoView(this) }
    private val isNew: View by lazy { ComponentViewLogic.isNewView(this) }
    private val statusContainer: LinearLayout by lazy { ComponentViewLogic.statusContainerView(this) }
    private val imageWide: ElberexImageComponentView by lazy { ComponentViewLogic.imageWideView(this) }
    private val image: ElberexImageComponentView by lazy { ComponentViewLogic.imageView(this) }
    private val trajectoryIcon: View by lazy { ComponentViewLogic.trajectoryIconView(this) }

    override fun setIsFavorite(showFavorite: Boolean, isFavorite: Boolean) {
    }

    override fun setTitleView(visibility: Int, text: String) {
        title.visibility = visibility
        title.text = text
    }

    override fun setStateProgressBar(visibility: Int, progress: Int, max: Int) {
    }

    override fun setInfoView(visibility: Int, text: String, icon: Int?) {
    }

    override fun setPassageStatus(success: Boolean) {
    }

    override fun setAverageMarkView(visibility: Int, text: String, isScoreMarked: Boolean) {
    }

    /**
     * Runs the base binding first, then picks exactly one info-line outcome in branch order:
     * status text, required flag, progress, plain progress description, or hidden.
     */
    override fun setInfo(componentData: ComponentData) {
        super.setInfo(componentData)
        val statusComponent = componentData.data[StatusStringWithTextComponent::class.java] as? StatusStringWithTextComponent
        when {
            statusComponent != null -> showStatusStringWithCustomText(statusComponent, componentData)
            // statusComponent is already known to be null here, so the info text is built only
            // from progress and the required label.
            componentData.data[IsNecessarilyComponent::class.java] as? IsNecessarilyComponent != null -> showStatusStringWithCustomText(statusComponent, componentData)
            componentData.data[ProgressComponent::class.java] as? ProgressComponent != null -> showStatusStringWithCustomText(statusComponent, componentData)
            // Reached only when there is no status, required or progress component. A description
            // component whose description is null still hides the line.
            componentData.data[ProgressDescriptionComponent::class.java] as? ProgressDescriptionComponent != null -> {
                val descriptionComponent = componentData.data[ProgressDescriptionComponent::class.java] as? ProgressDescriptionComponent
                val description = descriptionComponent?.description
                if (description != null) {
                    info.text = description
                    info.visibility = View.VISIBLE
                } else {
                    hideStatusString()
                }
            }
            else -> hideStatusString()
        }
    }

    override fun showStatusBadgeWithCustomText(tag: StatusBadgeWithTextComponent, componentData: ComponentData) {

    }

    /**
     * color is treated as a color resource id and resolved through the context. A null color
     * returns the text unchanged, with no span.
     */
    private fun getColorText(text: CharSequence, color: Int?): CharSequence {
        val boldedString = text

        val colorString: CharSequence

        if (color != null) {
            val spannableStringBuilder = SpannableStringBuilder()
                    .append(
                            boldedString,
                            ForegroundColorSpan(ContextCompat.getColor(context, color)),
                            0
                    )
            colorString = spannableStringBuilder
        } else {
            colorString = boldedString
        }
        return colorString
    }

    /**
     * Parts are collected in a fixed order: progress percent, tag text, then the required label.
     * For example, progress 42 with a required flag and no tag gives "42%, " followed by the
     * required string. With no parts the line is still made visible, but its text is empty.
     */
    override fun showStatusStringWithCustomText(tag: StatusStringWithTextComponent?, componentData: ComponentData) {
        info.visibility = View.VISIBLE
        val statusBuilder: MutableList<CharSequence> = mutableListOf()
        val progressComponent = componentData.data[ProgressComponent::class.java] as? ProgressComponent
        progressComponent?.let {
            // toInt drops any fraction before the percent sign is added.
            statusBuilder.add(progressComponent.count.toInt().toString() + "%")
        }
        if (tag != null) {
            val colorString = getColorText(tag.text, tag.color)
            statusBuilder.add(colorString)
        }
        if (componentData.data[IsNecessarilyComponent::class.java] is IsNecessarilyComponent) {
            // The required label borrows the tag's color, and stays uncolored when tag is null.
            val statusComponent = getColorText(stringProvider.getRequired(), tag?.color)
            statusBuilder.add(statusComponent)
        }
        // Joining into a SpannableStringBuilder keeps the color spans from getColorText.
        val status = statusBuilder.joinTo(SpannableStringBuilder(), ", ")
        info.text = status
    }

    override fun hideStatusString() {
        info.visibility = View.GONE
    }

    override fun setIsChecked(componentData: ComponentData) {
        // When checked the marker is shown with its background; otherwise it is hidden.
        if (componentData.contains(IsCheckedComponent)) {
            isNew.visibility = View.VISIBLE
            isNew.background = ContextCompat.getDrawable(context, R.drawable.ic_new_marker)
        } else {
            gone(isNew)
        }
    }

    override fun setIsFavorite(componentData: ComponentData) {
    }

    /**
     * The marker is shown first and then hidden again only in the else branch. Checks run in
     * priority order, so tags holding both SUCCESS and IN_PROGRESS get the resume marker.
     */
    override fun showStatus(tags: List<StatusMaterial>, componentData: ComponentData) {
        isNew.visibility = View.VISIBLE
        when {
            tags.contains(StatusMaterial.NEW) ||
                    componentData.contains(IsCheckedComponent) -> isNew.background = ContextCompat.getDrawable(context, R.drawable.ic_new_marker)
            tags.contains(StatusMaterial.IN_PROGRESS) -> isNew.background = ContextCompat.getDrawable(context, R.drawable.ic_resume_marker)
            tags.contains(StatusMaterial.SUCCESS) -> isNew.background = ContextCompat.getDrawable(context, R.drawable.ic_passed_marker)
            tags.contains(StatusMaterial.FAILURE) -> isNew.background = ContextCompat.getDrawable(context, R.drawable.ic_fail_marker)
            else -> isNew.visibility = View.GONE
        }
    }

    override fun clearStatusContainer() {
        statusContainer.removeAllViews()
    }

    /**
     * The same container that clearStatusContainer and setBadges empty.
     */
    override fun getBadgeContainer(): ViewGroup = statusContainer

    override fun addBadgeToContainer(view: View, component: Any) {
    }

    override fun hideWideImage() {
        imageWide.visibility = View.GONE
    }

    override fun setImage(imageRes: Image?) {
        image.setImage(imageRes)
    }

    /**
     * Pairs with hideWideImage. Setting an image always makes the wide view visible, even when
     * image is null.
     */
    override fun setWideImage(image: Image?) {
        imageWide.setImage(image)
        imageWide.visibility = View.VISIBLE
    }

    override fun setAlphaImage(alpha: Float) {
    }

    override fun setImageStyle(style: ElberexImageComponentView.Style) {
        image.setStyle(style)
    }

    override fun setPlaceholder(placeholder: Int) {
    }

    override fun setName(name: String) {
        title.text = name
    }

    /**
     * INVISIBLE rather than GONE, so the icon's space stays reserved and the row keeps its layout.
     */
    override fun setMultipleContent(value: Boolean) {
        if (value) {
            trajectoryIcon.visibility = View.VISIBLE
        } else {
            trajectoryIcon.visibility = View.INVISIBLE
        }
    }

    override fun showLikes(show: Boolean, count: Int) {
    }

    override fun setLikes(componentData: ComponentData) {
    }

    /**
     * Fully resets the container and marker, then rebuilds the marker and info line from badges
     * alone.
     */
    override fun setBadges(badges: List<AbstractMaterialComponentView.Badge>) {
        statusContainer.removeAllViews()
        isNew.visibility = View.GONE

        // Slots: 0 - deadline date, 2 - compulsory label
        val infoStrings = MutableList<String?>(3) { null }
        var infoStatus: StatusMaterial? = null

        // Badges are handled in comparator order, so when several Status badges map to an icon,
        // the last one wins. A later Deadline also overwrites the earlier date and status.
        badges.sortedWith(badgeComparator()).forEach { badge ->
            when (badge) {
                is AbstractMaterialComponentView.Badge.Status -> {
                    // Statuses outside these four branches yield no icon and leave the marker
                    // hidden.
                    val icon = when (badge.status) {
                        StatusMaterial.NEW, StatusMaterial.CHECKED -> R.drawable.ic_new_marker
                        StatusMaterial.IN_PROGRESS -> R.drawable.ic_resume_marker
                        StatusMaterial.SUCCESS -> R.drawable.ic_passed_marker
                        StatusMaterial.FAILURE -> R.drawable.ic_fail_marker
                        else -> null
                    }
                    icon?.let { drawable ->
                        isNew.visibility = View.VISIBLE
                        isNew.background = ContextCompat.getDrawable(context, drawable)
                    }
                }
                is AbstractMaterialComponentView.Badge.Deadline -> {
                    infoStatus = badge.status
                    infoStrings[0] = badge.date
                }
                is AbstractMaterialComponentView.Badge.Required -> {
                    // Slot 1 is never filled here, so filterNotNull removes it. Deadline text D
                    // plus a Required badge gives "D, " followed by the compulsory string.
                    infoStrings[2] = context.getString(R.string.common_is_compulsory_text)
                }
                is AbstractMaterialComponentView.Badge.Rating -> {
                }
            }
        }

        // infoStatus stays null when no Deadline badge was present.
        info.setStatus(infoStatus)
        info.text = infoStrings.filterNotNull().joinToString(", ")
        // Shown even when no slot was filled, which leaves empty text.
        info.visibility = View.VISIBLE
    }

    override fun setPlaceholderWide(placeholder: Int) {
        // placeholder is a drawable resource id that is resolved here before being handed to the
        // wide image.
        imageWide.setPlaceholder(ContextCompat.getDrawable(context, placeholder))
    }

    override fun setHeader(componentData: ComponentData) {
        val trajectoryComponent = componentData.data[IsTrajectoryComponent::class.java] as? IsTrajectoryComponent

        // Same INVISIBLE-versus-VISIBLE rule as setMultipleContent, driven by whether an
        // IsTrajectoryComponent exists.
        if (trajectoryComponent is IsTrajectoryComponent) {
            trajectoryIcon.visibility = View.VISIBLE
        } else {
            trajectoryIcon.visibility = View.INVISIBLE
        }
    }
}
