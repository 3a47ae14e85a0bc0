/*
 * Inflates reward_component_view into itself once in init and keeps its four children. setMaterial
 * rewrites image, opacity, texts and the new mark from one ComponentData on every call; the text
 * colour changes only when a TitleDescriptionComponent is present.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.view.image.ElberexImageView

/**
 * A badge card: its icon (dimmed while not awarded), its points and name in the colour the
 * [TitleDescriptionComponent] gives, and the "new" mark.
 */
class RewardComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val image: ElberexImageView
    private val points: TextView
    private val name: TextView
    private val isNew: android.view.View

    init {
        LayoutInflater.from(context).inflate(R.layout.reward_component_view, this, true)
        image = findViewById(R.id.image)
        points = findViewById(R.id.points)
        name = findViewById(R.id.name)
        isNew = findViewById(R.id.is_new)
    }

    fun setMaterial(data: ComponentData) {
        image.image = data.get<ImageComponent>()?.image
        // A locked badge is drawn at 40% opacity (LOCKED_ALPHA), an unlocked one fully opaque.
        image.alpha = if (data.contains(IsLockComponent)) LOCKED_ALPHA else 1f
        val texts = data.get<TitleDescriptionComponent>()
        points.text = texts?.titleText
        name.text = texts?.descriptionText
        // Without a TitleDescriptionComponent both texts are cleared but keep the colour they had
        // before.
        texts?.let {
            // textColor is passed straight to setTextColor as a colour value.
            points.setTextColor(it.textColor)
            name.setTextColor(it.textColor)
        }
        // GONE when the badge is not new, so the mark takes no space.
        isNew.visibility = if (data.contains(IsNewComponent)) VISIBLE else GONE
    }

    private companion object {
        const val LOCKED_ALPHA = 0.4f
    }
}
