package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.ApiFile

/** The "banner" widget: [slides] that change every [speed] seconds (0: they don't). */
class BannersData(val speed: Int?, val slides: List<Slide>) : WidgetData {

    /**
     * One slide: its texts and colours (hex without '#'), the link its button (when [hasButton]
     * is 1) or a tap opens (markdown), and images for phones ([SlideImage.mobile]) and tablets.
     */
    class Slide(
        val entityId: Int,
        val title: String?,
        val subtitle: String?,
        val image: SlideImage?,
        val deeplink: String?,
        val hasButton: Int,
        val titleColor: String?,
        val subtitleColor: String?,
        val buttonBackgroundColor: String?,
        val buttonTextColor: String?,
        val backgroundDimmingColor: String?,
        val backgroundDimmingOpacity: Int?
    )

    class SlideImage(val desktop: ApiFile?, val mobile: ApiFile?)
}
