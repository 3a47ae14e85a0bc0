/*
 * Gives material cards one frame, whose layout subclasses supply and whose parts they show through
 * abstract setters. setMaterial is the single entry point: it reads each component from
 * ComponentData by class, chooses visibility, style and alpha from it, and calls the setters in a
 * fixed order. Badges are typed by a sealed class and ordered by badgeComparator, while subclasses
 * do all the view work.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ImageStyleComponent
import com.elberex.core.data.ImageWideErrorResourceComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.StatusBadgeWithTextComponent
import com.elberex.core.data.StatusStringWithTextComponent
import com.elberex.core.data.StatusWithTextComponent
import com.elberex.core.data.TitleComponent

/**
 * A material card (title, image or wide image, status marker and line, badges, progress, likes...).
 * Subclasses give the layout ([getViewLayoutId], inflated into this frame) and show each part;
 * the card is filled either part by part or from a material's [ComponentData] with [setMaterial].
 */
abstract class AbstractMaterialComponentView : FrameLayout {
    /**
     * Every constructor runs the init block below, so the layout is inflated however the card is
     * created.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    init {
        // getViewLayoutId runs inside the superclass constructor, before subclass properties are
        // set, so it must not read them; subclass property initializers run afterwards and can
        // find the inflated views.
        View.inflate(context, getViewLayoutId(), this)
    }

    /** The marks a card shows beside its title: its status, deadline, "required", rating. */
    sealed class Badge {
        /** The material's status ([isNew]: it is new to the user; [showDate]: its date is shown). */
        class Status(val status: StatusMaterial, val isNew: Boolean = false, val showDate: Boolean = false) : Badge()

        /** The deadline: its state and the text that tells it ("until 12.05", "2 days left"...). */
        class Deadline(val status: StatusMaterial, val date: String) : Badge()

        /**
         * Carries no data; only its presence counts, and the same holds for Rating.
         */
        class Required : Badge()

        class Rating : Badge()
    }

    /**
     * The layout resource inflated into this frame at construction.
     */
    abstract fun getViewLayoutId(): Int

    /**
     * One flag says whether the favourite mark shows, the other whether it is set.
     */
    abstract fun setIsFavorite(show: Boolean, isFavorite: Boolean)

    /**
     * visibility takes a View constant such as VISIBLE or GONE.
     */
    abstract fun setTitleView(visibility: Int, text: String)

    /** Shows [progress] of [maxProgress] (visibility GONE hides the bar). */
    abstract fun setStateProgressBar(stateProgressBarView: Int, progress: Int = 0, maxProgress: Int = 0)

    /** The info line (points...) with its [icon] drawable. */
    abstract fun setInfoView(infoView: Int, text: String, icon: Int?)

    abstract fun setPassageStatus(success: Boolean)

    /** The average review mark; [isRated]: the user has rated the material. */
    abstract fun setAverageMarkView(averageMarkView: Int, text: String, isRated: Boolean)

    /** Shows the data's info text (InfoComponent) in the info line, or hides the line. */
    open fun setInfo(componentData: ComponentData) {
        // Both null and empty info hide the line; the icon passed here is always null.
        val info = (componentData.data[InfoComponent::class.java] as? InfoComponent)?.info
        if (info.isNullOrEmpty()) setInfoView(View.GONE, "", null) else setInfoView(View.VISIBLE, info, null)
    }

    /**
     * setMaterial calls this only when a StatusBadgeWithTextComponent is present.
     */
    abstract fun showStatusBadgeWithCustomText(tag: StatusBadgeWithTextComponent, componentData: ComponentData)

    abstract fun showStatusStringWithCustomText(tag: StatusStringWithTextComponent?, componentData: ComponentData)

    abstract fun hideStatusString()

    /**
     * setMaterial passes the whole data to this and to setIsFavorite, so subclasses pick out their
     * own component.
     */
    abstract fun setIsChecked(componentData: ComponentData)

    abstract fun setIsFavorite(componentData: ComponentData)

    /**
     * tags arrive with NEW first, then the component status, and the list may be empty.
     */
    abstract fun showStatus(tags: List<StatusMaterial>, componentData: ComponentData)

    /**
     * setMaterial calls this before showStatus, so statuses from an earlier binding do not remain.
     */
    abstract fun clearStatusContainer()

    abstract fun getBadgeContainer(): ViewGroup

    abstract fun addBadgeToContainer(view: View, component: Any)

    abstract fun hideWideImage()

    /**
     * Receives null when there is no ImageComponent.
     */
    abstract fun setImage(imageRes: Image?)

    abstract fun setWideImage(image: Image?)

    /**
     * Receives LOCKED_ALPHA or 1.
     */
    abstract fun setAlphaImage(alpha: Float)

    abstract fun setImageStyle(style: ElberexImageComponentView.Style)

    /**
     * A drawable resource id taken from ImageErrorComponent.
     */
    abstract fun setPlaceholder(placeholder: Int)

    abstract fun setName(name: String)

    /** Marks a material made of several (a trajectory). */
    abstract fun setMultipleContent(value: Boolean)

    abstract fun showLikes(show: Boolean, count: Int)

    abstract fun setLikes(componentData: ComponentData)

    /**
     * badgeComparator gives the order the badges should follow.
     */
    abstract fun setBadges(badges: List<Badge>)

    abstract fun setPlaceholderWide(placeholder: Int)

    /**
     * setMaterial calls this right after the title.
     */
    abstract fun setHeader(componentData: ComponentData)

    /** The order badges are applied in: status, deadline, required, rating. */
    protected fun badgeComparator(): Comparator<Badge> = compareBy {
        // The when covers every Badge subclass, so a new subclass will not compile until it is
        // ranked; [Rating, Status] sorts to [Status, Rating].
        when (it) {
            is Badge.Status -> 0
            is Badge.Deadline -> 1
            is Badge.Required -> 2
            is Badge.Rating -> 3
        }
    }

    /**
     * Fills the card from a material's components: title, image (its stub, style), wide image,
     * a dimmed image when locked, the trajectory mark, the info line, the checked and favorite
     * marks, the status (new, then the StatusWithTextComponent status) and its badge, likes and
     * progress. Parts whose components are missing are hidden or cleared, so a recycled card keeps
     * nothing of its previous material.
     */
    open fun setMaterial(componentData: ComponentData) {
        // A missing title reads as "" and hides the view.
        val title = (componentData.data[TitleComponent::class.java] as? TitleComponent)?.title.orEmpty()
        setTitleView(if (title.isEmpty()) View.GONE else View.VISIBLE, title)
        setHeader(componentData)

        (componentData.data[ImageErrorComponent::class.java] as? ImageErrorComponent)?.let { setPlaceholder(it.drawableRes) }
        val style = (componentData.data[ImageStyleComponent::class.java] as? ImageStyleComponent)?.type
        // A type of 1 gives Circle; any other value, or no component, gives Squad.
        setImageStyle(if (style == 1) ElberexImageComponentView.Style.Circle else ElberexImageComponentView.Style.Squad)
        setImage((componentData.data[ImageComponent::class.java] as? ImageComponent)?.image)
        val wide = componentData.data[ImageWideErrorResourceComponent::class.java] as? ImageWideErrorResourceComponent
        // With the wide component the card gets its stub and url; without it the wide image is
        // hidden.
        if (wide != null) {
            setPlaceholderWide(wide.errorRes)
            setWideImage(wide.url)
        } else {
            hideWideImage()
        }
        // Locked materials dim to 0.4; all others stay fully opaque.
        setAlphaImage(if (componentData.contains(IsLockComponent)) LOCKED_ALPHA else 1f)
        setMultipleContent(componentData.contains(IsTrajectoryComponent))

        setInfo(componentData)
        setIsChecked(componentData)
        setIsFavorite(componentData)

        clearStatusContainer()
        val status = (componentData.data[StatusWithTextComponent::class.java] as? StatusWithTextComponent)?.status
        // NEW leads when IsNewComponent is present: a new material with status S gives [NEW, S],
        // and one with neither gives [].
        val tags = listOfNotNull(StatusMaterial.NEW.takeIf { componentData.contains(IsNewComponent) }, status)
        showStatus(tags, componentData)
        (componentData.data[StatusBadgeWithTextComponent::class.java] as? StatusBadgeWithTextComponent)
            ?.let { showStatusBadgeWithCustomText(it, componentData) }

        setLikes(componentData)
        val progress = componentData.data[ProgressComponent::class.java] as? ProgressComponent
        // The bar shows only for a positive count, and the floats truncate, so 2.7 of 10 shows as
        // 2 of 10.
        if (progress != null && progress.count > 0f) {
            setStateProgressBar(View.VISIBLE, progress.count.toInt(), progress.max.toInt())
        } else {
            // Hidden, using the default values of 0 of 0.
            setStateProgressBar(View.GONE)
        }
    }

    private companion object {
        /**
         * The image alpha for locked materials.
         */
        const val LOCKED_ALPHA = 0.4f
    }
}
