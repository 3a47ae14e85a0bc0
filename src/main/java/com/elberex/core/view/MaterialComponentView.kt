/*
 * Implements the AbstractMaterialComponentView setters on top of material_component_view; every
 * child view is found lazily on first use. Two paths feed the same views: the ComponentData calls
 * (setIsChecked, showStatus, setLikes, setHeader) and the Badge list of setBadges. Both paths draw
 * the status marker through showMarker and the status line through info. Badge views are appended
 * to statusContainer, which clearStatusContainer empties and hides again. setMaterial converts a
 * MaterialDataDs to ComponentData and passes it to the inherited ComponentData overload.
 */
package com.elberex.core.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.MaterialDataDs
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.StatusBadgeWithTextComponent
import com.elberex.core.data.StatusStringWithTextComponent

/**
 * The material card of lists and dashboard widgets: wide image or icon, title, status marker,
 * status line, badges, progress bar, points, average mark, likes and the favorite mark.
 */
open class MaterialComponentView : AbstractMaterialComponentView {
    /**
     * All four constructors pass through to AbstractMaterialComponentView unchanged.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The layout this card is built from. Every id looked up below must exist in it.
     */
    override fun getViewLayoutId() = R.layout.material_component_view

    /**
     * Lazy, so no lookup runs until a setter first touches the view. Title, info, marker, status
     * container, images and trajectory icon are found through ComponentViewLogic; the rest are
     * found by id.
     */
    private val title: TextView by lazy { ComponentViewLogic.titleView(this) }
    private val info: StatusTextView by lazy { ComponentViewLogic.infoView(this) }
    private val isNew: View by lazy { ComponentViewLogic.isNewView(this) }
    private val statusContainer: LinearLayout by lazy { ComponentViewLogic.statusContainerView(this) }
    private val imageWide: ElberexImageComponentView by lazy { ComponentViewLogic.imageWideView(this) }
    private val image: ElberexImageComponentView by lazy { ComponentViewLogic.imageView(this) }
    private val trajectoryIcon: View by lazy { ComponentViewLogic.trajectoryIconView(this) }
    private val favorite: ImageView by lazy { findViewById(R.id.favorite) }
    private val progressBar: ProgressBar by lazy { findViewById(R.id.state_progress) }
    private val points: TextView by lazy { findViewById(R.id.points) }
    private val averageMark: TextView by lazy { findViewById(R.id.average_mark) }
    private val likes: TextView by lazy { findViewById(R.id.likes) }

    /** The star is shown when [show]; it is full ([View.isSelected]) when [isFavorite]. */
    override fun setIsFavorite(show: Boolean, isFavorite: Boolean) {
        favorite.visibility = if (show) View.VISIBLE else View.GONE
        favorite.isSelected = isFavorite
        // Besides the selected state, an empty star is drawn at 30% opacity (UNSELECTED_ALPHA),
        // and a full one at 100%.
        favorite.alpha = if (isFavorite) 1f else UNSELECTED_ALPHA
    }

    override fun setTitleView(visibility: Int, text: String) {
        title.visibility = visibility
        title.text = text
    }

    override fun setStateProgressBar(visibility: Int, progress: Int, max: Int) {
        progressBar.visibility = visibility
        // max is set before progress because ProgressBar clamps progress to its current max. In
        // the other order, with an old max of 5, progress 7 would be clamped to 5 and stay 5 after
        // max becomes 10.
        progressBar.max = max
        progressBar.progress = progress
    }

    override fun setInfoView(visibility: Int, content: String, icon: Int?) {
        points.visibility = visibility
        points.text = content
        // A null icon becomes resource 0, which clears the start drawable.
        points.setCompoundDrawablesRelativeWithIntrinsicBounds(icon ?: 0, 0, 0, 0)
    }

    override fun setPassageStatus(success: Boolean) {
        // Changes only the state of the status line; its text and visibility stay as they were.
        info.setStatus(if (success) StatusMaterial.SUCCESS else StatusMaterial.FAILURE)
    }

    /** [reviewed]: the user has rated the material (the mark is shown selected). */
    override fun setAverageMarkView(visibility: Int, text: String, reviewed: Boolean) {
        averageMark.visibility = visibility
        averageMark.text = text
        averageMark.isSelected = reviewed
    }

    override fun showStatusBadgeWithCustomText(tag: StatusBadgeWithTextComponent, componentData: ComponentData) {
        // Each call creates a new TextView and appends it, so badges pile up in call order until
        // clearStatusContainer runs.
        val badge = TextView(context).apply { text = colored(tag.text, tag.color) }
        addBadgeToContainer(badge, tag)
    }

    override fun showStatusStringWithCustomText(tag: StatusStringWithTextComponent?, componentData: ComponentData) {
        // A null tag hides the status line rather than leaving the previous text on show.
        if (tag == null) {
            hideStatusString()
            return
        }
        info.text = colored(tag.text, tag.color)
        info.visibility = View.VISIBLE
    }

    override fun hideStatusString() {
        info.visibility = View.GONE
    }

    override fun setIsChecked(componentData: ComponentData) {
        // IsCheckedComponent shows the new marker. Without it the marker is hidden, whatever
        // drawable it last had.
        if (componentData.contains(IsCheckedComponent)) showMarker(R.drawable.ic_new_marker) else isNew.visibility = View.GONE
    }

    override fun setIsFavorite(componentData: ComponentData) {
        val isFavorite = componentData.contains(IsFavoriteComponent)
        // The star shows only for a favourite, and then it is always full.
        setIsFavorite(isFavorite, isFavorite)
    }

    /** The first of new (or checked), in progress, success and failure sets the marker. */
    override fun showStatus(tags: List<StatusMaterial>, componentData: ComponentData) {
        // The test order decides, not the list order: tags [SUCCESS, IN_PROGRESS] show the resume
        // marker, because IN_PROGRESS is tested before SUCCESS.
        when {
            tags.contains(StatusMaterial.NEW) || componentData.contains(IsCheckedComponent) -> showMarker(R.drawable.ic_new_marker)
            tags.contains(StatusMaterial.IN_PROGRESS) -> showMarker(R.drawable.ic_resume_marker)
            tags.contains(StatusMaterial.SUCCESS) -> showMarker(R.drawable.ic_passed_marker)
            tags.contains(StatusMaterial.FAILURE) -> showMarker(R.drawable.ic_fail_marker)
            else -> isNew.visibility = View.GONE
        }
    }

    override fun clearStatusContainer() {
        statusContainer.removeAllViews()
        // Hidden while empty; addBadgeToContainer shows it again.
        statusContainer.visibility = View.GONE
    }

    override fun getBadgeContainer(): ViewGroup = statusContainer

    override fun addBadgeToContainer(view: View, component: Any) {
        // Every added view makes the container visible, even after clearStatusContainer has hidden
        // it.
        statusContainer.addView(view)
        statusContainer.visibility = View.VISIBLE
    }

    override fun hideWideImage() {
        imageWide.visibility = View.GONE
    }

    override fun setImage(imageRes: Image?) {
        image.setImage(imageRes)
    }

    override fun setWideImage(image: Image?) {
        imageWide.setImage(image)
        // Setting a wide image always shows it. In this class, hideWideImage is the only call that
        // sets it back to GONE.
        imageWide.visibility = View.VISIBLE
    }

    override fun setAlphaImage(alpha: Float) {
        image.alpha = alpha
        imageWide.alpha = alpha
    }

    override fun setImageStyle(style: ElberexImageComponentView.Style) {
        image.setStyle(style)
    }

    override fun setPlaceholder(placeholder: Int) {
        // placeholder is a drawable resource id, resolved here with this view's context.
        image.setPlaceholder(ContextCompat.getDrawable(context, placeholder))
    }

    override fun setName(name: String) {
        title.text = name
        title.visibility = View.VISIBLE
    }

    override fun setMultipleContent(value: Boolean) {
        // INVISIBLE rather than GONE, so the icon's space stays reserved and cards with and
        // without it line up the same.
        trajectoryIcon.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    override fun showLikes(show: Boolean, count: Int) {
        likes.visibility = if (show) View.VISIBLE else View.GONE
        likes.text = count.toString()
    }

    override fun setLikes(componentData: ComponentData) {
        // Without a LikeComponent the count is hidden and shown as 0. The heart is selected only
        // when liked is 1, so liked 0 with 12 likes shows 12 unselected.
        val like = componentData.data[LikeComponent::class.java] as? LikeComponent
        showLikes(like != null, like?.likes ?: 0)
        likes.isSelected = like?.liked == 1
    }

    /**
     * The status badge sets the marker; the deadline text (coloured by its state) and the
     * "required" label make up the status line.
     */
    override fun setBadges(badges: List<AbstractMaterialComponentView.Badge>) {
        // Hidden first, so the marker stays off when there is no status badge. Each status badge
        // then overwrites it, so the one that badgeComparator sorts last wins.
        isNew.visibility = View.GONE
        // If several Deadline badges are present, only the last one after sorting is kept.
        var deadline: AbstractMaterialComponentView.Badge.Deadline? = null
        var required = false
        badges.sortedWith(badgeComparator()).forEach { badge ->
            when (badge) {
                is AbstractMaterialComponentView.Badge.Status -> when (badge.status) {
                    // CHECKED shares the new marker; any other status leaves the marker as it is.
                    StatusMaterial.NEW, StatusMaterial.CHECKED -> showMarker(R.drawable.ic_new_marker)
                    StatusMaterial.IN_PROGRESS -> showMarker(R.drawable.ic_resume_marker)
                    StatusMaterial.SUCCESS -> showMarker(R.drawable.ic_passed_marker)
                    StatusMaterial.FAILURE -> showMarker(R.drawable.ic_fail_marker)
                    else -> Unit
                }
                is AbstractMaterialComponentView.Badge.Deadline -> deadline = badge
                is AbstractMaterialComponentView.Badge.Required -> required = true
                is AbstractMaterialComponentView.Badge.Rating -> Unit
            }
        }
        info.setStatus(deadline?.status)
        // The deadline date comes first, then the compulsory label. A date D plus a Required badge
        // gives "D, " followed by that label. With neither, parts is empty and the line is hidden.
        val parts = listOfNotNull(deadline?.date, context.getString(R.string.common_is_compulsory_text).takeIf { required })
        info.text = parts.joinToString(", ")
        info.visibility = if (parts.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun setPlaceholderWide(placeholder: Int) {
        imageWide.setPlaceholder(ContextCompat.getDrawable(context, placeholder))
    }

    override fun setHeader(componentData: ComponentData) {
        setMultipleContent(componentData.contains(IsTrajectoryComponent))
    }

    private fun showMarker(drawable: Int) {
        // The marker is a plain View whose background is the marker drawable; this both swaps the
        // drawable and shows the view.
        isNew.background = ContextCompat.getDrawable(context, drawable)
        isNew.visibility = View.VISIBLE
    }

    private fun colored(text: CharSequence, color: Int?): CharSequence {
        // color is a colour resource id. Null returns the text unchanged. Otherwise a single
        // ForegroundColorSpan covers the whole text, e.g. a 4-character text gets a span from 0 to
        // 4.
        if (color == null) return text
        return SpannableString(text).apply {
            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private companion object {
        const val UNSELECTED_ALPHA = 0.3f
    }

    /** Shows a material described by a [MaterialDataDs]. */
    fun setMaterial(material: MaterialDataDs) {
        // The data is converted with toComponentData first, then the ComponentData overload fills
        // the card.
        setMaterial(material.toComponentData())
    }

    /** Shows [image] (null: the placeholder), square when [squad], else round. */
    fun setImage(image: Image?, squad: Boolean) {
        setImageStyle(if (squad) ElberexImageComponentView.Style.Squad else ElberexImageComponentView.Style.Circle)
        setImage(image)
    }
}
