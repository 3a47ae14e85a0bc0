/*
 * Shows a task's optional image and its markdown description in a bottom sheet on a transparent
 * screen. onCreate finds the views and sets the sheet so that it can be hidden and skips the
 * collapsed state. Reaching the hidden state or tapping close navigates back. The peek height is
 * set only after layout, once the sheet has a measured height. The image area starts hidden and
 * appears only when the arguments carry an image with some size; tapping it opens the full image
 * screen.
 */
package com.elberex.core.screens.tasks.task_details_info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.gone
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.setImage
import com.elberex.core.toMarkDown
import com.elberex.core.toModel
import com.elberex.core.visible
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.IsTransparentScreen
import com.google.android.material.bottomsheet.BottomSheetBehavior

@IsTransparentScreen(save = true)
open class TasksDetailsAboutScreen : ElberexScreen(), ContentScreen {

    /**
     * The description is the text rendered as markdown, and the image may be absent.
     */
    class Arguments(val image: Image?, val description: String) : ScreenArguments


    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_tasks_details_about_frame, container, false)
    }

    override fun onCreate() {
        /**
         * views
         */
        val bottomSheet = root.findViewById<LinearLayout>(R.id.bottom_sheet)
        val imageView = root.findViewById<ImageView>(R.id.image)
        val imageLayout = root.findViewById<View>(R.id.image_layout)
        val description = root.findViewById<TextView>(R.id.description)
        val close = root.findViewById<View>(R.id.close)
        /**
         * Init Bottom Sheet Behavior.
         */
        val sheetBehavior = BottomSheetBehavior.from(bottomSheet)
        sheetBehavior.apply {
            this.isHideable = true
            // Because the sheet can be hidden and skips collapsing, dragging it down goes straight
            // to the hidden state, which the callback turns into back navigation.
            skipCollapsed = true
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(p0: View, state: Int) {
                    if (state == BottomSheetBehavior.STATE_HIDDEN) {
                        navigate(Navigation.Back())
                    }
                }
                override fun onSlide(p0: View, p1: Float) {}
            })
        }
        // Before layout the sheet's height is zero. Posting waits until it is measured, then peeks
        // at the full height with animation so the whole sheet shows.
        root.post {
            sheetBehavior.apply {
                setPeekHeight(bottomSheet.height, true)
            }
        }
        close.setOnClickListener {
            navigate(Navigation.Back())
        }

        imageLayout.gone()

        // If the arguments are missing or of another type, the image stays hidden and no
        // description is set.
        val arguments = arguments as? Arguments


        arguments?.apply {
            this.image?.takeIf { it.hasAnySize() }?.let {
                imageLayout.visible()
                imageView.setImage(it.toModel())
                // The click parameter is ignored, so "it" here still refers to the image and is
                // passed on to the full image screen.
                imageLayout.setOnClickListener {_->
                    navigate(BaseRouter.navigateToFullImageScreen(it))
                }
            }

            // This lambda casts the presenter to EmptyPresenter without a check, so the screen
            // needs that presenter type whenever the lambda runs.
            description.toMarkDown(descriptionText = this.description) {
                (presenter as EmptyPresenter).back()
            }
        }
    }

}
