/*
 * Shows a bottom-sheet notice that the connection is missing, with a single refresh button, and
 * tells the caller through action whether the user pressed the button or the sheet was dismissed.
 * create fills in fixed texts and the icon, builds the sheet and then attaches the dismiss
 * listener; the shared local action reference makes sure the caller hears at most one of the two
 * outcomes.
 */
package com.elberex.learningprograms.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.view.ElberexCircleProgressButtonView
import com.elberex.learning_programs.R

class NodeOfflineDialog(private val action : (Action) -> Unit) : Dialog() {

    /**
     * The two outcomes passed to action: Button for the refresh press, Dismiss for the sheet
     * closing any other way.
     */
    enum class Action {
        Dismiss,
        Button
    }

    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_info_button, null)
        val icon: ImageView = view.findViewById(R.id.icon)
        val hide: View = view.findViewById(R.id.hide)
        val title: TextView = view.findViewById(R.id.title)
        val description: TextView = view.findViewById(R.id.description)
        val confirmBtn: ElberexCircleProgressButtonView = view.findViewById(R.id.btn_confirm)

        var dismissCallback: (() -> Unit)? = null

        // Cleared after the first call so the action fires only once
        var action : ((Action) -> Unit)? = action


        icon.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_offline_secondary_40)
        }

        confirmBtn.visibility = View.VISIBLE
        confirmBtn.setText(context.getString(R.string.common_3g_connection_refresh_page_button))
        confirmBtn.showButton()
        confirmBtn.setOnClickListener {
            // The reference is cleared before dismissing, so the dismiss listener that fires next
            // finds null and Dismiss is not reported after Button.
            action?.invoke(Action.Button)
            action = null
            dismissCallback?.invoke()
        }


        title.visibility = View.VISIBLE
        title.setText(context.getString(R.string.common_3g_connection_absent_alert_title))

        description.visibility = View.VISIBLE
        description.setText(context.getString(R.string.common_3g_connection_absent_alert_recomend_text))

        hide.visibility = View.GONE


        val dialog = BaseBottomSheetDialog.Builder(context)
            .view(view)
            .build()


        dismissCallback = { dialog.dismiss() }

        dialog.setOnDismissListener {
            action?.invoke(Action.Dismiss)
            action = null
        }

        return dialog
    }
}
