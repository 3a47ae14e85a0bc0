/*
 * Holds one banner slide for the slide views, storing several constructor inputs under the names
 * the views read. The renamed properties are set once at construction and, being vals, never
 * change.
 */
package com.elberex.profile.models

import android.graphics.drawable.GradientDrawable
import com.elberex.common_api.data.model.ImageModel

/**
 * A banner slide as shown: texts and colours (hex without '#'), the markdown link of the slide
 * and its button ([hasButton] 1 shows the button), the dimming gradient over the image and
 * whether the slide shows the countdown to the next one.
 */
class SlideUiModel(
    val id: Int,
    val title: String?,
    description: String?,
    imageModel: ImageModel,
    buttonUrl: String?,
    val hasButton: Int,
    val titleColor: String?,
    descriptionColor: String?,
    val buttonBackgroundColor: String?,
    val buttonTextColor: String?,
    val backgroundDimmingColor: String?,
    val backgroundDimmingOpacity: Int?,
    hasAnimation: Boolean,
    backgroundGradientOrientation: GradientDrawable.Orientation
) {
    /**
     * subtitle and subtitleColor are the description and its colour as given; either may be null.
     */
    val subtitle: String? = description
    val subtitleColor: String? = descriptionColor
    val image: ImageModel = imageModel
    /**
     * deeplink is the button URL unchanged; null when the slide has none.
     */
    val deeplink: String? = buttonUrl
    /**
     * showTimer is exactly hasAnimation, so only slides built with hasAnimation true show the
     * countdown.
     */
    val showTimer: Boolean = hasAnimation
    val gradientOrientation: GradientDrawable.Orientation = backgroundGradientOrientation
}
