/*
 * Renders a list of slides as cards in a RecyclerView and reports taps and long presses to the
 * caller. The adapter keeps its own copy of the slides. A full bind sizes the card to the window
 * and applies the text, colours, button, gradient and timer visibility from the slide. A later
 * partial bind with a TimerPayload only moves the progress bar. Each holder's click handlers read
 * the slide stored by the last bind, so a holder must be bound before its taps can report
 * anything.
 */
package com.elberex.profile.screens.dashboard.adapter.banners

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.gone
import com.elberex.core.setImage
import com.elberex.core.toBoolean
import com.elberex.core.toPx
import com.elberex.core.toSimpleMarkDown
import com.elberex.core.visible
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.lazyInject
import com.elberex.core.view.ElberexButtonView
import com.elberex.profile.R
import com.elberex.profile.models.SlideUiModel
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

internal class BannersAdapter(
    val clickListener: DashboardAdapter.WidgetClickListener,
    val longTapListener: (Boolean) -> Unit
) : RecyclerView.Adapter<BannersAdapter.BannerItemHolder>() {

    /**
     * Passed as a payload so a timer tick redraws only the progress bar instead of rebinding the
     * image and texts; progress is a fraction, e.g. 0.42.
     */
    class TimerPayload(
        val progress: Float
    )

    val items = mutableListOf<SlideUiModel>()
    /**
     * Replaces the whole list and redraws every item, so it suits full reloads rather than single
     * changes.
     */
    fun setItems(items: List<SlideUiModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerItemHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dashboard_banner, parent, false)
            .run { BannerItemHolder(this, clickListener, longTapListener) }
    }

    override fun getItemCount(): Int = items.count()

    override fun onBindViewHolder(holder: BannerItemHolder, position: Int) {
        holder.onBind(items[position])
    }

    /**
     * With payloads, only the payload handlers run. Without them, the base class falls through to
     * the two-argument bind, which calls onBind for the full update.
     */
    override fun onBindViewHolder(
        holder: BannerItemHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        when {
            payloads.isNotEmpty() -> payloads.forEach { payload ->
                when (payload) {
                    is TimerPayload -> holder.onTimerChanged(payload.progress)
                }
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * RecyclerView passes the payload to the partial bind only if the item at that position is
     * currently bound; otherwise a later full bind draws it.
     */
    fun changeTimer(position: Int, progress: Float) {
        notifyItemChanged(position, TimerPayload(progress))
    }

    class BannerItemHolder(
        view: View,
        val clickListener: DashboardAdapter.WidgetClickListener,
        val longTapListener: (Boolean) -> Unit
    ) :
        RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
        val descritpion: TextView = view.findViewById(R.id.descritpion)
        val button: ElberexButtonView = view.findViewById(R.id.slide_btn)
        val timerProgressBar: ProgressBar = view.findViewById(R.id.timer)
        val gradientShadow: View = view.findViewById(R.id.gradient_shadow)
        val bannerContainer: FrameLayout = view.findViewById(R.id.banner_container)
        /**
         * Resolved lazily on first use, which is the first onBind.
         */
        private val isTablet: Boolean by lazyInject<Boolean>(IsTablet::class.java)

        /**
         * Set on every bind and read by the click handlers, which can only act once a slide has
         * been bound.
         */
        var data: SlideUiModel? = null
        /**
         * True from the long-press callback until the next ACTION_UP; while true, scroll moves
         * count as handled.
         */
        var isLongPressed = false

        fun onBind(slide: SlideUiModel) {
            data = slide

            invalidateView(isTablet)

            image.setImage(
                slide.image,
                placeholder = R.drawable.banner_stub
            )

            if (!slide.title.isNullOrEmpty()) {
                title.text = slide.title
                title.setTextColor(parseElberexColor(slide.titleColor))
                title.visible()
            } else {
                title.gone()
            }

            val subtitle = slide.subtitle
            if (!subtitle.isNullOrEmpty()) {
                descritpion.text = subtitle
                descritpion.setTextColor(parseElberexColor(slide.subtitleColor))
                descritpion.visible()
            } else {
                descritpion.gone()
            }

            slide.deeplink?.let {
                // The button needs both the flag and non-empty deeplink text; the text doubles as
                // the button label through toSimpleMarkDown.
                if (slide.hasButton.toBoolean() && it.isNotEmpty()) {
                    button.toSimpleMarkDown(it)
                    button.setStyleColor(parseElberexColor(slide.buttonBackgroundColor))
                    button.setTextColor(parseElberexColor(slide.buttonTextColor))
                    button.visible()
                } else {
                    button.gone()
                }
            } ?: button.gone()

            val gradientShadowGradient = GradientDrawable().apply {
                colors = intArrayOf(
                    parseElberexColor("00000000"),
                    parseElberexColor(slide.backgroundDimmingColor)
                )
                orientation = slide.gradientOrientation
                gradientType = GradientDrawable.LINEAR_GRADIENT
                shape = GradientDrawable.RECTANGLE
            }

            gradientShadow.background = gradientShadowGradient
            // Opacity is a percentage: 60 gives alpha 0.6, and a null value falls back to 1, i.e.
            // 0.01.
            gradientShadow.alpha = (slide.backgroundDimmingOpacity ?: 1) / 100f

            if (slide.showTimer) {
                timerProgressBar.visible()
            } else {
                timerProgressBar.gone()
            }
        }

        /**
         * Reads the whole window size, not the parent's, and takes the margin from a tablet
         * dimension or from toPx(16F). On a portrait phone 1080 px wide with a 48 px margin, the
         * banner is 1080 − 96 = 984 px square.
         */
        fun invalidateView(isTablet: Boolean) {
            val wm = itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val size = if (isTablet)
                itemView.context.resources.getDimension(R.dimen.card_margin_left).toInt()
            else
                itemView.context.toPx(16F)
            val sizeDouble = size * 2
            val toolbarHeight =
                itemView.context.resources.getDimension(R.dimen.toolbar_height).toInt()
            val realSize: Point
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val currentWindowMetrics = wm.currentWindowMetrics
                val width: Int = currentWindowMetrics.bounds.width()
                val height: Int = currentWindowMetrics.bounds.height()
                realSize = Point(width, height)
            } else {
                val display = wm.defaultDisplay
                val width: Int = display.width
                val height: Int = display.height
                realSize = Point(width, height)
            }
            // Tablets get a 110:39 banner, phones a square one
            val params = if (realSize.x < realSize.y) {
                if (isTablet) {
                    // The height uses integer arithmetic and divides before multiplying. For a
                    // 1000 px width: 1000 / 110 = 9, then 9 × 39 = 351.
                    FrameLayout.LayoutParams(realSize.x - itemView.context.toPx(32F), ((realSize.x - itemView.context.toPx(32F)) / 110 * 39), Gravity.CENTER)
                } else {
                    FrameLayout.LayoutParams(realSize.x - sizeDouble, realSize.x - sizeDouble, Gravity.CENTER)
                }
            } else {
                if (isTablet) {
                    FrameLayout.LayoutParams(realSize.x - sizeDouble, ((realSize.x - sizeDouble) / 110 * 39), Gravity.CENTER)
                } else {
                    // In landscape the phone square is bounded by height instead. The margins and
                    // the toolbar height are subtracted, so the card fits beside the toolbar.
                    FrameLayout.LayoutParams(realSize.y - sizeDouble - toolbarHeight, realSize.y - sizeDouble - toolbarHeight, Gravity.CENTER)
                }
            }
            bannerContainer.layoutParams = params
        }

        private fun getLinkFromMarkDown(markDownText: String): String {
            val regex = Regex(
                "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]"
            )
            return regex.find(markDownText)?.groups?.first()?.value.orEmpty()
        }

        /**
         * Prefixes '#', so the code must be RRGGBB or AARRGGBB hex. Null gives the secondary theme
         * colour, and any other format makes Color.parseColor throw IllegalArgumentException.
         */
        private fun parseElberexColor(code: String?): Int {
            return code?.let { Color.parseColor("#$it") }
                ?: ContextCompat.getColor(itemView.context, R.color.secondary)
        }

        fun onTimerChanged(progress: Float) {
            // Scales the fraction to 0–100, e.g. 0.375 becomes 37.
            timerProgressBar.max = 100
            timerProgressBar.progress = (progress * 100).toInt()
        }

        init {
            // The button and the card both send the same link; the first element of the pair is
            // true only for the button, so the listener can tell them apart.
            button.setOnClickListener {
                data?.deeplink?.let {
                    val link = getLinkFromMarkDown(it)
                    // Slides whose deeplink holds no recognisable URL are not clickable.
                    if (link.isNotEmpty())
                        clickListener.onWidgetClick(
                            "banner",
                            null,
                            true to link
                        )
                }
            }
            itemView.setOnClickListener {
                data?.deeplink?.let {
                    val link = getLinkFromMarkDown(it)
                    if (link.isNotEmpty())
                        clickListener.onWidgetClick(
                            "banner",
                            null,
                            false to link
                        )
                }
            }
            val detector =
                GestureDetectorCompat(itemView.context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onScroll(
                        e1: MotionEvent,
                        e2: MotionEvent,
                        distanceX: Float,
                        distanceY: Float
                    ): Boolean {
                        // Returning true after a long press makes the detector report the move as
                        // handled, so the touch listener consumes it.
                        return isLongPressed
                    }

                    // Fires once per press; the matching false is sent on ACTION_UP by the touch
                    // listener below.
                    override fun onLongPress(e: MotionEvent) {
                        isLongPressed = true
                        longTapListener.invoke(true)
                    }
                })
            // Releasing the finger after a long press ends it
            itemView.setOnTouchListener { _, event ->
                val handled = detector.onTouchEvent(event)
                // Returning true on that ACTION_UP keeps the view's own touch handling from
                // running, so a long press never also fires the card's click. Unhandled events
                // return false and reach the normal click handling.
                when {
                    event.action == MotionEvent.ACTION_UP && isLongPressed -> {
                        longTapListener.invoke(false)
                        isLongPressed = false
                        true
                    }
                    else -> if (handled) true else false
                }
            }
        }
    }
}
