/*
 * Binds one MaterialListBean into a list row and forwards row clicks to the presenter's
 * onMaterialClick with the currently bound material. refreshState casts the data, restores the
 * selection state and full opacity, and colors the title and attempts text by availability,
 * checking state and status. It then sets the icon placeholder and the attempts text by result
 * type, and finally sets the name, the new-badge, the image and the start date. Rows in the team
 * view are dimmed to 0.4 alpha through setMask in several of these cases.
 */
package com.elberex.core.screens.material_list

import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.color
import com.elberex.core.data.MaterialListBean
import com.elberex.core.data.MaterialStatus
import com.elberex.core.data.ResultType
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import io.noties.markwon.SpannableBuilder
import java.util.Locale

class MaterialHolder<PRESENTER : MaterialCommonListPresenter<*, *, *, *>>(itemView: View,
                                                                          presenter: PRESENTER,
                                                                          showScores: Boolean,
                                                                          isForMyTeam: Boolean
) : ExpandableViewHolder<PRESENTER>(itemView, presenter) {

    /**
     * Assigned on every refreshState; a click before the first bind would read it uninitialized
     * and throw UninitializedPropertyAccessException.
     */
    private lateinit var material: MaterialListBean

    private val icon = itemView.findViewById<ElberexImageComponentView>(R.id.icon)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val date = itemView.findViewById<TextView>(R.id.date)
    private val newImage = itemView.findViewById<AppCompatImageView>(R.id.is_new)
    private val attempts = itemView.findViewById<TextView>(R.id.attempts)

    /**
     * Both helpers are resolved once per holder from the application's assembly, not once per
     * bind.
     */
    private val contentIconProvider = BaseApp.getApplication().assembly.getInstance(ContentIconProvider::class.java)
    private val formatter = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    private val showScores = showScores
    private val isForMyTeam = isForMyTeam

    init {
        itemView.setOnClickListener { presenter.onMaterialClick(material) }
    }

    /**
     * Only ever lowers alpha, and only for the team view; refreshState resets alpha to 1
     * beforehand, so a recycled row does not stay dimmed.
     */
    private fun setMask() {
        if (isForMyTeam)
            itemView.alpha = 0.4f
    }

    override fun refreshState(actualData: Any) {
        this.material = actualData as MaterialListBean
        itemView.isSelected = (presenter as MaterialCommonListPresenter<*, *, *, *>).isMaterialSelected(material)
        // Must come before any setMask call in this method, or dimming from a previously bound
        // material would carry over.
        itemView.alpha = 1f
        when {
            // Branch order matters: an unavailable material gets the lock placeholder and muted
            // title even if isChecking is also true.
            !material.isAvailable -> {
                icon.setPlaceholder(ContextCompat.getDrawable(itemView.context, R.drawable.ic_stub_lock_material_component))
                attempts.setTextColor(ContextCompat.getColor(itemView.context, R.color.description_text))
                title.setTextColor(ContextCompat.getColor(itemView.context, R.color.description_text))
            }

            material.isChecking -> {
                icon.setPlaceholder(ContextCompat.getDrawable(itemView.context,
                        R.drawable.ic_stub_checking_material_component))
                attempts.setTextColor(ContextCompat.getColor(itemView.context, R.color.description_text))
                title.setTextColor(ContextCompat.getColor(itemView.context, R.color.headline_text))
                setMask()
            }
            else -> {
                // Color resource for the attempts text; NOT_PASSED_YET additionally dims the row
                // in the team view unless the material is a LearningItems entry.
                val color: Int = when (material.status) {
                    MaterialStatus.NOT_PASSED_YET -> {
                        if (material.type != ResultType.LearningItems) {
                            setMask()
                        }
                        R.color.section_text
                    }
                    MaterialStatus.FAILED -> R.color.wrong
                    MaterialStatus.PASSED -> R.color.correct
                    else -> -1
                }

                title.setTextColor(ContextCompat.getColor(itemView.context, R.color.headline_text))

                attempts.setTextColor(ContextCompat.getColor(itemView.context, color))
            }
        }

        // Every type except None sets its own placeholder here, replacing the lock or checking
        // placeholder chosen above; only None keeps it.
        when (material.type) {
            ResultType.Test -> {
                icon.setPlaceholder(ContextCompat.getDrawable(itemView.context,
                        contentIconProvider.getIconSecondary("tests")))
                if (material.isChecking) {
                    attempts.setText(R.string.common_test_results_under_check_text)
                } else {
                    if (showScores) {
                        // Example: userScore 7, maxScores 10, currentTurn 1, turns 3 gives "7/10 "
                        // plus the points plural picked by 10, a comma, and the attempt plural
                        // picked by 3 and formatted with 1 and 3.
                        attempts.text = String.format(Locale.getDefault(),
                                "%d/%d %s, %s",
                                material.userScore,
                                material.maxScores,
                                itemView.context.resources.getQuantityText(R.plurals.common_point_number_without_fraction_text,
                                        material.maxScores),
                                itemView.context.resources.getQuantityString(R.plurals.common_attempt_number_fraction_text,
                                        material.turns, material.currentTurn, material.turns))
                    } else {
                        // Without scores, only the attempt fraction is shown, still pluralized by
                        // turns.
                        attempts.text = String.format("%s", itemView.context.resources.getQuantityString(R.plurals.common_attempt_number_fraction_text,
                                material.turns, material.currentTurn, material.turns))
                    }
                }
            }
            ResultType.Survey -> {
                // turns serves both as the plural quantity and as the number formatted into the
                // question-count text.
                attempts.text = itemView.context.resources.getQuantityString(R.plurals.common_details_question_count,
                        material.turns,
                        material.turns)

                icon.setPlaceholder(ContextCompat.getDrawable(itemView.context,
                        contentIconProvider.getIconSecondary("interviews")))

                // A survey that is not PASSED is dimmed in the team view, in addition to any
                // dimming applied from its status above.
                if(material.status != MaterialStatus.PASSED){
                    setMask()
                }
            }

            ResultType.Events -> {

                icon.setPlaceholder(ContextCompat.getDrawable(itemView.context,
                        contentIconProvider.getIconSecondary("events")))
                // For events, currentTurn is used as a state code; the codes 0 to 6 each pick a
                // string resource, and any other value leaves the text empty.
                attempts.text = when (material.currentTurn) {
                    0 -> itemView.context.getString(R.string.myteam_events_no_application_text)
                    1 -> itemView.context.getString(R.string.myteam_events_under_consideration_text)
                    2 -> itemView.context.getString(R.string.myteam_events_approved_text)
                    3 -> itemView.context.getString(R.string.myteam_events_waiting_for_attendance_confirmation_text)
                    4 -> itemView.context.getString(R.string.myteam_events_participated_text)
                    5 -> itemView.context.getString(R.string.myteam_events_declined_text)
                    6 -> itemView.context.getString(R.string.myteam_events_missed_text)
                    else -> ""
                }
            }
            ResultType.LearningItems -> {
                icon.setPlaceholder(ContextCompat.getDrawable(itemView.context, R.drawable.ic_stub_material_component))
                // Taken when deadlineTitleInfo is null or its first element is null or empty;
                // currentTurn 40 then shows just "40%" in the section color.
                if (material.deadlineTitleInfo?.first.isNullOrEmpty()) {
                    attempts.text = SpannableBuilder()
                            .append("${material.currentTurn}%", ForegroundColorSpan(color(itemView.context,
                                    R.color.section_text)))
                            .spannableStringBuilder()
                } else {
                    // The trailing comma and space are added only here, where a deadline part
                    // follows the percent.
                    val builder = SpannableBuilder()
                            .append("${material.currentTurn}%, ",
                                    ForegroundColorSpan(color(itemView.context,
                                            R.color.section_text)))
                    // The second element of the pair is used as the color resource for the
                    // lowercased deadline title, so 40 with title "X" reads "40%, x".
                    attempts.text = material.deadlineTitleInfo?.let {
                        builder.append(material.deadlineTitleInfo?.first.toString().lowercase(),
                                ForegroundColorSpan(color(itemView.context, it.second)))
                    }?.spannableStringBuilder()
                }

            }
            ResultType.None -> Unit
        }

        title.text = String.format("%s", material.name)

        // The badge is shown when either the material itself or its results are new.
        newImage.visibility = if (material.isNew || material.hasNewResults) View.VISIBLE else View.GONE

        icon.setImage(material.image)

        // The date is hidden for a zero or negative start date and while the material is being
        // checked; otherwise it is formatted by the time handler.
        if (material.startDate <= 0 || material.isChecking) {
            date.visibility = View.GONE
        } else {
            date.text = formatter.getFormattedDate(material.startDate)
            date.visibility = View.VISIBLE
        }
    }

}
