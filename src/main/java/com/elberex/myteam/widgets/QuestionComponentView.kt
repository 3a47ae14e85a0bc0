/*
 * A FrameLayout that shows one question's components: a title line built from progress and title
 * parts, and an optional image. setData stores the ComponentData and redraws both views.
 * setOnImageClickListener reads that stored data again at click time, so the listener gets the
 * image from the latest setData call.
 */
package com.elberex.myteam.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.QuestionImageComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.image.ImageOptions
import com.elberex.myteam.R

class QuestionComponentView : FrameLayout {

    private val title: TextView
    private val elberexImage: ElberexImageView
    /**
     * Kept so the click listener, set once, can reach the most recently bound data; while it is
     * null, clicks do nothing.
     */
    private var componentData: ComponentData? = null

    /**
     * Every constructor must inflate the same layout and bind both views, because title and
     * elberexImage are vals set only here.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.item_question_component_view, this)
        title = findViewById(R.id.title)
        elberexImage = findViewById(R.id.image)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.item_question_component_view, this)
        title = findViewById(R.id.title)
        elberexImage = findViewById(R.id.image)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.item_question_component_view, this)
        title = findViewById(R.id.title)
        elberexImage = findViewById(R.id.image)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.item_question_component_view, this)
        title = findViewById(R.id.title)
        elberexImage = findViewById(R.id.image)
    }


    /**
     * The title is progress first, then title text: with count 3 and max 10 and title "Quiz" it
     * reads "3/10 Quiz". A missing component is skipped, so the title may end up empty.
     */
    fun setData(data: ComponentData) {
        componentData = data
        val titleData = StringBuilder()

        (data.data[ProgressComponent::class.java] as? ProgressComponent)?.let {
            titleData.append(it.count.toInt().toString())
            titleData.append("/")
            titleData.append("${it.max.toInt()} ")
        }

        (data.data[TitleComponent::class.java] as? TitleComponent)?.let { text ->
            text.title?.also {
                titleData.append(it)
            }
        }
        title.text = titleData.toString()
        // Clearing first means a reused view never keeps the previous question's image.
        elberexImage.setImage(null)
        (data.data[QuestionImageComponent::class.java] as? QuestionImageComponent)?.let {
            elberexImage.visibility = View.VISIBLE
            elberexImage.setImage(it.image, ImageOptions(Image.Size.ORIGIN, it.round, it.errorDesc))
        } ?: run {
            // Without an image component the view is removed from layout rather than left blank.
            elberexImage.visibility = View.GONE
        }
    }


    /**
     * Replaces any earlier listener on the image; a click with no bound data or no image component
     * does not call listener.
     */
    fun setOnImageClickListener(listener: (Image) -> Unit) {
        elberexImage.setOnClickListener {
            componentData?.let {
                (it.data[QuestionImageComponent::class.java] as? QuestionImageComponent)?.image?.let { image ->
                    listener(image)
                }
            }
        }
    }
}
