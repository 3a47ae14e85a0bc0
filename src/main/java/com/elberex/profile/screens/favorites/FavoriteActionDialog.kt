/*
 * Shows a bottom sheet for a favorited entity, with a title naming its type and name, one button
 * per breadcrumb to open it, and a last button to remove it from favorites. create builds the
 * buttons from the breadcrumbs plus a Remove crumb and records which button was pressed. It then
 * dismisses the sheet and only hands the matching crumb to confirm from the dismiss listener.
 * Closing the sheet without pressing a button calls nothing.
 */
package com.elberex.profile.screens.favorites

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.core.dialogs.adapter.DialogButtonAdapter
import com.elberex.core.string
import kotlin.jvm.internal.Ref

class FavoriteActionDialog(
    private val entityTitle: String,
    private val entityType: String,
    private val breadcrumbs: List<Crumb>,
    private val confirm: (Crumb) -> Unit
) : Dialog() {

    companion object {
        const val titleString = "%s \"%s\""
    }

    /**
     * Each crumb becomes one button: id is the button id, title feeds its label, and a higher
     * order places it higher in the list.
     */
    sealed class Crumb(val id: Int, val title: String, val order: Int) {
        class Open(id: Int, title: String, order: Int) : Crumb(id, title, order)
        // Lowest order, so the remove button always comes last
        class Remove : Crumb(-1, "", Int.MIN_VALUE)
    }

    override fun create(context: Context): android.app.Dialog {
        // Mutable holders shared by the adapter callback and the dismiss listener; clickId stays
        // null until a button is tapped.
        val clickId: Ref.ObjectRef<Int?> = Ref.ObjectRef()
        val dismissHandler: Ref.ObjectRef<(() -> Unit)?> = Ref.ObjectRef()

        // Remove is appended after the breadcrumbs, so id lookups in this unsorted list see the
        // breadcrumbs first.
        val crumbs = breadcrumbs + Crumb.Remove()
        val dialogBuilder = CustomBottomSheetDialog.Builder(context)
        val buttons = crumbs.sortedByDescending(Crumb::order).map { crumb ->
            DialogButtonAdapter.Button(
                crumb.id,
                when (crumb) {
                    is Crumb.Open -> getToEntityString(context, crumb.title)
                    is Crumb.Remove -> context.getString(R.string.common_remove_from_favorites_button)
                },
                when (crumb) {
                    is Crumb.Open -> DialogButtonAdapter.Button.Type.Positive
                    is Crumb.Remove -> DialogButtonAdapter.Button.Type.Negative
                }
            )
        }
        // A tap only stores the button id and dismisses; confirm runs afterwards from the dismiss
        // listener.
        val adapter = DialogButtonAdapter(buttons) { buttonId, _ ->
            clickId.element = buttonId.id
            dismissHandler.element?.invoke()
        }

        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_bottom_sheet_small_title, null)
        val titleView = view.findViewById<TextView>(R.id.dialog_title)
        val listView = view.findViewById<RecyclerView>(R.id.list)

        titleView.text = getTitleString(context, this.entityTitle, entityType)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter

        dialogBuilder.view(view)
        dialogBuilder.closable(false)
        dialogBuilder.cancelable(true)

        val dialog = dialogBuilder.build()
        // Assigned after build because the dialog does not exist yet when the adapter callback is
        // created.
        dismissHandler.element = { dialog.dismiss() }

        // The chosen action is confirmed only after the dialog has been dismissed
        dialog.setOnDismissListener {
            // With a null clickId, as after a back press or an outside tap on the cancelable
            // sheet, nothing matches and confirm is not called; if a breadcrumb also uses id -1,
            // it is found before Remove.
            crumbs.firstOrNull { crumb ->
                crumb.id == clickId.element
            }?.let(confirm)
        }

        return dialog
    }

    /**
     * Fills titleString with a localized type label and the name: type "events" with name "Intro"
     * gives the event label followed by "Intro" in quotes. An unrecognized type gives an empty
     * label, so the title starts with a space before the quoted name.
     */
    private fun getTitleString(context: Context, name: String, type: String): String {
        return String.format(
            titleString, when (type) {
                "events" -> context.string(R.string.common_event_title_text)
                "info_material" -> context.string(R.string.info_screen_title_text)
                "learning_programs" -> context.string(R.string.common_journey_text)
                "interviews" -> context.string(R.string.common_survey_text)
                "tests" -> context.string(R.string.common_test_text)
                "competency" -> context.string(R.string.common_test_text)
                "trajectory" -> context.string(R.string.common_trajectories_default_text)
                "task" -> context.string(R.string.common_task_text)
                "team" -> context.string(R.string.common_colleague_text)
                "info" -> context.string(R.string.info_screen_title_text)
                "discover" -> context.string(R.string.common_video_text)
                "gift" -> context.string(R.string.common_gift_text)
                else -> ""
            }, name
        )
    }

    private fun getToEntityString(context: Context, name: String): String {
        return String.format(context.string(R.string.common_go_to_material_s_button), name)
    }
}
