package com.elberex.core.view.image

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.elberex.core.R

/**
 * What an image view shows when its picture is missing or fails to load: the [icon] on a
 * [background] colour.
 */
class ErrorDesc(
    @ColorRes val background: Int = R.color.stub,
    @DrawableRes val icon: Int = R.drawable.ic_stub_material_component,
)
