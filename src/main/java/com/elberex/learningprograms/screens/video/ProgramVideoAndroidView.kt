/*
 * Drives the program video screen on top of the ExoPlayer base view. bindView resolves the bottom
 * control bar, the player and the TextureView inside the player's content frame, and later calls
 * rely on these. Pop-up dialogs offer interactions during playback, and their buttons report the
 * interaction id and a type to the presenter. Timeline markers are redrawn from a list of times,
 * and the toolbar's interactions item is remembered in prepareMenu so it can be shown or hidden
 * later.
 */
package com.elberex.learningprograms.screens.video

import android.app.Dialog
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.quantityString
import com.elberex.core.screens.videoplayer.PlayerControlBottomBarView
import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoView
import com.elberex.core.utils.StringUtils
import com.elberex.learning_programs.R
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

class ProgramVideoAndroidView @Inject constructor(
    @IsTablet
    val isTablet: Boolean
) : ExoPlayerVideoView<ProgramVideoAndroidView, ProgramVideoPresenter>() {

    private var interactionsMenu: MenuItem? = null
    private lateinit var videoControlBottomBar: PlayerControlBottomBarView
    private lateinit var videoPlayer: PlayerView
    private lateinit var textureView: TextureView

    /**
     * Must run before setMarkers, which reads the lateinit control bar. The search covers only
     * direct children of the content frame and keeps the first TextureView found.
     */
    override fun bindView(view: View) {
        super.bindView(view)
        videoControlBottomBar = view.findViewById(R.id.video_bottom_control)
        videoPlayer = view.findViewById(R.id.video_view)
        val contentFrameFrame: FrameLayout = view.findViewById(R.id.exo_content_frame)
        for (i in 0 until contentFrameFrame.childCount) {
            val child = contentFrameFrame.getChildAt(i)
            if (child is TextureView) {
                textureView = child
                return
            }
        }
        // Reached only when no child of the content frame is a TextureView, so binding fails
        // instead of leaving textureView unset.
        throw NullPointerException("null cannot be cast to non-null type android.view.TextureView")
    }

    fun showTrainingNotFinishedToast() {
        Toast.makeText(context, R.string.learn_fin_test_not_fin_err_alert_text, Toast.LENGTH_LONG).show()
    }

    /**
     * Stores the interactions item for later show or hide calls; it stays null if the toolbar menu
     * has no such item.
     */
    override fun prepareMenu(menu: Menu) {
        super.prepareMenu(menu)
        val toolbarMenu = toolbar.menu
        interactionsMenu = toolbarMenu?.findItem(R.id.show_menu)
        toolbar.setTitleTextColor(Color.WHITE)
    }

    override fun getMenuResourceId(): Int {
        return R.menu.menu_video_interactions
    }

    /**
     * Returns true for every item, so each selection is treated as handled here, even ids other
     * than the interactions button.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.show_menu -> presenter.onShowMenuClick()
        }
        return true
    }

    /**
     * The error view stays visible unless the title is non-empty. Watch reports type "video" and
     * skip reports null, and both then dismiss the dialog.
     */
    fun showVideoPopup(interactionTitle: String, interactionId: Int) {
        val builder = MaterialAlertDialogBuilder(context)
        val view = View.inflate(context, R.layout.dialog_popup_video_alert, null)
        val error = view.findViewById<View>(R.id.error)
        val title = view.findViewById<TextView>(R.id.title)
        if (!StringUtils.isEmpty(interactionTitle)) {
            error.visibility = View.GONE
            title.text = interactionTitle
        }
        builder
            .setView(view)
            .setCancelable(false)
        val dialog = builder.show()
        // Tablets get a width cap through resizeDialog; other devices keep the default width.
        if (isTablet) {
            resizeDialog(dialog)
        }
        view.findViewById<View>(R.id.watch).setOnClickListener {
            presenter.onStartInteraction(interactionId, "video")
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.skip).setOnClickListener {
            presenter.onStartInteraction(interactionId, null)
            dialog.dismiss()
        }
    }

    fun showThinkPopup(interactionId: Int, type: String?, scores: Int) {
        val builder = MaterialAlertDialogBuilder(context)
        val view = View.inflate(context, R.layout.dialog_popup_think, null)
        builder
            .setView(view)
            .setCancelable(false)
        val dialog = builder.show()
        if (isTablet) {
            resizeDialog(dialog)
        }
        // The score line is made visible only for positive scores; scores picks the plural form
        // and fills in the number, e.g. 3 gives the form for 3.
        if (scores > 0) {
            val scoreTextView = view.findViewById<TextView>(R.id.scores_text)
            scoreTextView.visibility = View.VISIBLE
            scoreTextView.text = context.quantityString(
                R.plurals.learn_points_for_interactive_text,
                scores,
                scores
            )
        }
        view.findViewById<View>(R.id.start).setOnClickListener {
            presenter.onStartInteraction(interactionId, type)
            dialog.dismiss()
        }
    }

    /**
     * Width is the smaller of the screen width and the dialog_alert dimension, e.g. a 1200 px
     * screen with an 800 px dimension gives 800. A dialog with no window is left unchanged.
     */
    fun resizeDialog(dialog: Dialog) {
        // Ширина экрана, но не больше dialog_alert
        val width = Math.min(context.resources.displayMetrics.widthPixels, context.resources.getDimensionPixelSize(R.dimen.dialog_alert))

        // Получаем текущие параметры окна и меняем ширину
        val displayParams = WindowManager.LayoutParams()
        val displayWindow = dialog.window
        if (displayWindow != null) {
            displayParams.copyFrom(displayWindow.attributes)
            displayParams.width = width
            // Устанавливаем новые параметры
            displayWindow.attributes = displayParams
        }
    }

    fun setMarkers(timeMsList: List<Long>) {
        // Clearing first makes each call replace the old markers instead of adding to them; an
        // empty list leaves no markers.
        videoControlBottomBar.clearMarkers()
        timeMsList.forEach {
            videoControlBottomBar.addMarker(it)
        }
    }

    fun hideMenuInteractions() {
        // The item is looked up again by id in the current toolbar menu; nothing happens if
        // prepareMenu found no item.
        interactionsMenu?.let {
            toolbar.menu.findItem(it.itemId)?.let { menuItem ->
                menuItem.isVisible = false
            }
        }
    }

    fun showMenuInteractions() {
        // Same lookup as hideMenuInteractions, but this makes the item visible.
        interactionsMenu?.let {
            toolbar.menu.findItem(it.itemId)?.let { menuItem ->
                menuItem.isVisible = true
            }
        }
    }
}
