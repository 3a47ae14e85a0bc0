/*
 * Collects title and button rows as ComponentData and shows them as a list inside a Material
 * BottomSheetDialog, reporting which button was tapped. Rows keep the order in which title() and
 * button() were called. show() counts the title rows, so the callback gets a button index rather
 * than an adapter position, and then the dialog is dismissed. The adapter items are set only after
 * the dialog is shown and, on tablets, resized.
 */
package com.elberex.core.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.lazyInject
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetDialogBuilder {

    /**
     * Resolved on first access, which happens inside show().
     */
    private val isTablet: Boolean by lazyInject<Boolean>(IsTablet::class.java)

    private val data = mutableListOf<ComponentData>()

    private var cancelable = true

    fun title(
            title: String,
            description: String?
    ): BottomSheetDialogBuilder {
        data.add(ComponentData(TitleComponentFunction(title, description)))
        return this
    }

    fun button(
            value: String,
            type: String? = null,
            state: String = "positive"
    ): BottomSheetDialogBuilder {
        // The state defaults to "positive" and the type to null.
        data.add(ComponentData(ButtonComponentFunction(value, state, type)))
        return this
    }

    fun cancelable(can: Boolean): BottomSheetDialogBuilder {
        cancelable = can
        return this
    }

    fun show(
            view: View,
            listener: (position: Int, data: ComponentData) -> Unit
    ): BottomSheetDialog {

        val ctx = view.context
        val dialog = BottomSheetDialog(ctx, R.style.BottomSheetDialogRound)

        // Inflated with the anchor view's layout parameters when it is a ViewGroup, but not
        // attached to it; setContentView attaches it instead.
        val content = LayoutInflater.from(ctx).inflate(R.layout.dialog_quality_chooser, view as? ViewGroup, false)
        val listView = content.findViewById<RecyclerView>(R.id.list)

        // Title rows precede the buttons, so button positions are reported without them
        val titleCnt = data.count {
            val typeComponent = it.data[TypeIdComponent::class.java] as? TypeIdComponent
            typeComponent?.typeId == CommonDialogAdapter.TYPE_TITLE
        }

        val adapter = CommonDialogAdapter(object : OnComponentClickListener {
            override fun onComponentClick(item: ComponentData, argument: String?) {
                val typeComponent = item.data[TypeIdComponent::class.java] as? TypeIdComponent
                if (typeComponent?.typeId == CommonDialogAdapter.TYPE_TEXT_BTN) {
                    val position = item.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent
                    if (position != null) {
                        // With one title and two buttons, the second button sits at adapter
                        // position 2 and is reported as index 1. Clicks on rows that are not text
                        // buttons, or that carry no position, are ignored and leave the dialog
                        // open.
                        listener( position.position - titleCnt, item)
                        dialog.dismiss()
                    }
                }
            }
        })

        listView.adapter = adapter

        dialog.setContentView(content)

        // After setContentView, the content sits inside the dialog's sheet container, and that
        // container's behavior controls the peek height.
        val parent: View = content.parent as View

        val behavior = BottomSheetBehavior.from(parent)

        // The peek height is set to the content's height as measured when the dialog is shown.
        dialog.setOnShowListener { behavior.peekHeight = content.height }

        dialog.setCancelable(cancelable)

        dialog.show()

        // Tablets get a fixed-width window taken from a dimension resource; this is applied after
        // show().
        if (isTablet) {
            dialog.window?.setLayout(
                    ctx.resources.getDimensionPixelSize(R.dimen.tablet_dialog_width),
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        adapter.setItems(this.data)

        return dialog
    }
}
