/*
 * Binds one RatingMaterialModel row in the detalization list. It picks a placeholder icon from the
 * content or material type, then shows either the real image or the stub pair. It also fills the
 * title, completion date, status marker and points text, and dims rows that are not active. The
 * icon providers are fetched from the application assembly when the holder is built, while the
 * time handler comes in through the constructor. The click listener set in init and refreshState
 * both cast the bound data to RatingMaterialModel, so only that type may be bound here.
 */
package com.elberex.rating.screens.detalization.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.MaterialTypes
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.MaterialIconProvider
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.setImage
import com.elberex.rating.R
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.rating.screens.detalization.DetalizationPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class ItemHolder(view: View, presenter: DetalizationPresenter, private val timeHandler: TimeHandler) :
        ScreenViewHolder<Any, DetalizationPresenter>(view, presenter) {

    private val imageView: ImageView = view.findViewById(R.id.detalization_image_icon)
    private val imageStub: ElberexImageComponentView = view.findViewById(R.id.image_stub)
    private val imageStubBg: ElberexImageComponentView = view.findViewById(R.id.image_stub_bg)
    private val title: TextView = view.findViewById(R.id.title)
    private val points: TextView = view.findViewById(R.id.points)
    private val date: TextView = view.findViewById(R.id.best_turn_date)
    private val statusIndicator: ImageView = view.findViewById(R.id.status_indicator)
    private val leftSideStatusView: View = view.findViewById(R.id.leftside_status_view)
    private val content: View = view.findViewById(R.id.content)
    private val materialIconProvider: MaterialIconProvider =
            BaseApp.getApplication().assembly.getInstance(MaterialIconProvider::class.java)
    private val contentIconProvider: ContentIconProvider =
            BaseApp.getApplication().assembly.getInstance(ContentIconProvider::class.java)

    init {
        itemView.setOnClickListener {
            // actualData is null before the first bind, so a click at that point does nothing;
            // after binding, the model is cast and handed to the presenter.
            actualData?.let { presenter.onMaterialClick(it as RatingMaterialModel) }
        }
    }

    override fun refreshState(actualData: Any) {
        // After this cast the parameter is smart-cast to RatingMaterialModel for the rest of the
        // method; any other bound type throws ClassCastException here.
        actualData as RatingMaterialModel
        // If the type is neither Content nor Material, no placeholder is set and the stub keeps
        // whatever an earlier bind gave it.
        if (actualData.type is RatingMaterialModel.Type.Content) {
            // For tests, the ON_CHECKING status selects the wide "checking" icon and any other
            // status selects the plain "tests" icon; every other content type is looked up by its
            // own type string.
            if ((actualData.type as RatingMaterialModel.Type.Content).type == "tests") {
                if (actualData.status == StatusMaterial.ON_CHECKING)
                    imageStub.setPlaceholder(ContextCompat.getDrawable(itemView.context, contentIconProvider.getIconWide("checking")))
                else
                    imageStub.setPlaceholder(ContextCompat.getDrawable(itemView.context, contentIconProvider.getIcon("tests")))
            } else {
                imageStub.setPlaceholder(ContextCompat.getDrawable(itemView.context, contentIconProvider.getIcon((actualData.type as RatingMaterialModel.Type.Content).type)))
            }
        } else if (actualData.type is RatingMaterialModel.Type.Material) {
            // Material types reported as unsupported get a fixed stub drawable; every other
            // material type uses the provider's light icon for that type.
            if (MaterialTypes.isNotSupported((actualData.type as RatingMaterialModel.Type.Material).type)) {
                imageStub.setPlaceholder(
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_stub_unsupported_material)
                )
            } else {
                imageStub.setPlaceholder(
                    ContextCompat.getDrawable(
                        itemView.context,
                        materialIconProvider.getIconLight((actualData.type as RatingMaterialModel.Type.Material).type)
                    )
                )
            }
        }

        imageStub.setImage(null)

        // The hidden views are set INVISIBLE rather than GONE, so both the image and the stub keep
        // their layout space whichever one is showing.
        if (actualData.image != null) {
            imageView.setImage(actualData.image)
            imageStub.visibility = View.INVISIBLE
            imageStubBg.visibility = View.INVISIBLE
            imageView.visibility = View.VISIBLE
        } else {
            imageStub.visibility = View.VISIBLE
            imageStubBg.visibility = View.VISIBLE
            imageView.visibility = View.INVISIBLE
        }

        title.text = actualData.title
        // A completeDate of zero or less counts as no date, and the date view is then GONE so it
        // takes no space.
        if (actualData.completeDate > 0) {
            date.visibility = View.VISIBLE
            date.text = timeHandler.getFormattedDate(actualData.completeDate)
        } else {
            date.visibility = View.GONE
        }

        // Both status views are reset first because only IN_PROGRESS turns both back on and only
        // CHECKED turns the indicator back on; without the reset a recycled row would keep an
        // earlier marker.
        statusIndicator.visibility = View.GONE
        leftSideStatusView.visibility = View.GONE
        when (actualData.status) {
            StatusMaterial.IN_PROGRESS -> {
                leftSideStatusView.visibility = View.VISIBLE
                statusIndicator.setImageResource(R.drawable.ic_in_progress_with_border)
                statusIndicator.visibility = View.VISIBLE
                points.setTextColor(
                        ContextCompat.getColor(
                                itemView.context,
                                R.color.section_text
                        )
                )
                // maxPoints serves both as the plural quantity and as the format argument; for
                // example, maxPoints 5 selects the plural form for 5 and prints 5 as the points
                // that can be earned.
                points.text = itemView.context.resources.getQuantityString(R.plurals.achievements_rating_can_get_text,
                        actualData.maxPoints,
                        actualData.maxPoints
                )
            }
            // ASSIGNED shows the same "can get" text and colour as IN_PROGRESS, but without the
            // left-side view or the indicator.
            StatusMaterial.ASSIGNED -> {
                points.setTextColor(
                        ContextCompat.getColor(
                                itemView.context,
                                R.color.section_text
                        )
                )
                points.text = itemView.context.resources.getQuantityString(R.plurals.achievements_rating_can_get_text,
                        actualData.maxPoints,
                        actualData.maxPoints
                )
            }
            // FAILURE shows the points actually earned, not the maximum, in the wrong colour, with
            // the plural form chosen by points.
            StatusMaterial.FAILURE -> {
                points.setTextColor(
                        ContextCompat.getColor(
                                itemView.context,
                                R.color.wrong
                        )
                )
                points.text = itemView.context.resources.getQuantityString(R.plurals.common_point_number_text,
                        actualData.points,
                        actualData.points
                )
            }
            // CHECKED sets the marker icon and shows the score as a fraction in the correct colour.
            StatusMaterial.CHECKED -> {
                statusIndicator.setImageResource(R.drawable.ic_new_marker_small)
                statusIndicator.visibility = View.VISIBLE
                points.setTextColor(
                        ContextCompat.getColor(
                                itemView.context,
                                R.color.correct
                        )
                )
                // The plural form is chosen by maxPoints, but the format gets points and then
                // maxPoints; for example, points 3 and maxPoints 10 fill the fraction with 3 and
                // then 10.
                points.text = itemView.context.resources.getQuantityString(R.plurals.common_point_number_fraction_column_text,
                        actualData.maxPoints,
                        actualData.points,
                        actualData.maxPoints
                )
            }

            // ON_CHECKING replaces the points with a fixed text and colour taken from the core
            // module's resources, not from this module's.
            StatusMaterial.ON_CHECKING -> {
                points.text = itemView.context.getString(com.elberex.core.R.string.common_test_results_under_check_text)
                points.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        com.elberex.core.R.color.description_text
                    )
                )
            }
            else -> {
                // Every other status is shown like CHECKED, as a fraction in the correct colour,
                // but without a marker.
                points.setTextColor(
                        ContextCompat.getColor(
                                itemView.context,
                                R.color.correct
                        )
                )
                points.text = itemView.context.resources.getQuantityString(R.plurals.common_point_number_fraction_column_text,
                        actualData.maxPoints,
                        actualData.points,
                        actualData.maxPoints
                )
            }
        }

        // Alpha is set in both branches so that a recycled row never keeps the dimming from an
        // earlier inactive item.
        if (!actualData.isActive) {
            content.alpha = 0.5f
        } else {
            content.alpha = 1f
        }
    }
}
