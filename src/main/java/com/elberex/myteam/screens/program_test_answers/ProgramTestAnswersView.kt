/*
 * Shows the details of one program test's answers: a header title, a row of three stats (left
 * progress, center image or time, right attempts), a last-active date, an answers list and a
 * floating action button. The presenter fills it by calling the setters and the show and hide
 * methods. The view only sends the button tap and the sync menu item back to the presenter.
 * Pull-to-refresh is switched off, so the sync item is the way to reload.
 */
package com.elberex.myteam.screens.program_test_answers

import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.setImage
import com.elberex.core.string
import com.elberex.core.toModel
import com.elberex.myteam.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

class ProgramTestAnswersView : BaseDetailsView<ProgramTestAnswersPresenter>() {

    private val titleView: TextView by bind(this, R.id.title)
    private val actions: FloatingActionButton by bind(this, R.id.actions)
    /**
     * Created in bindView, so setData called before bindView would throw, because the lateinit
     * field is still unset.
     */
    private lateinit var adapter: ProgramTestAnswersAdapter
    private val leftCount: TextView by bind(this, R.id.left_count)
    private val leftText: TextView by bind(this, R.id.left_text)
    private val imageView: ImageView by bind(this, R.id.image)
    private val centerCount: TextView by bind(this, R.id.center_count)
    private val rightCount: TextView by bind(this, R.id.right_count)
    private val rightText: TextView by bind(this, R.id.right_text)
    private val centerText: TextView by bind(this, R.id.center_text)
    private val deadline: TextView by bind(this, R.id.deadline)
    private val lastActiveDate: TextView by bind(this, R.id.last_active_date)
    private val refreshLayout: SwipyRefreshLayout by bind(this, R.id.swipe_layout)

    override fun bindView(view: View) {
        // Init adapter
        adapter = ProgramTestAnswersAdapter()
        // The list is looked up directly instead of through bind. Inside apply, the RecyclerView's
        // own adapter property hides this field, so the qualified this is needed to reach it.
        view.findViewById<RecyclerView>(R.id.list).apply {
            adapter = this@ProgramTestAnswersView.adapter
            layoutManager = LinearLayoutManager(this@ProgramTestAnswersView.context)
        }

        actions.setOnClickListener { presenter.onAssignRewardClick() }
        // Swiping is disabled, so reloading only happens through the sync menu item handled in
        // onMenuItemSelected.
        refreshLayout.isEnabled = false
    }

    override fun getLayoutId(): Int = R.layout.program_details

    override fun getPlaceHolderLayoutId(): Int = R.layout.skeleton_material

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        // A null menu item fails this comparison and falls through to the base handler.
        if (menuItem?.itemId == R.id.sync) {
            presenter.onRefreshClick()
            return true
        }
        return super.onMenuItemSelected(menuItem)
    }

    fun setTitleHeader(title: String) {
        titleView.text = title
    }

    fun setData(list: List<ComponentData>) {
        adapter.setItems(list)
    }

    fun showProgress(progress: String) {
        leftCount.text = progress
    }

    /**
     * Each progress state recolors both the left count and its label, sets the label text, and
     * decides whether the deadline field is shown.
     */
    fun showProgressFailed() {
        val color = ContextCompat.getColor(context, R.color.wrong)
        leftCount.setTextColor(color)
        leftText.setTextColor(color)
        leftText.text = string(context, R.string.myteam_failed_course_status_text)
        deadline.visibility = View.GONE
    }

    fun showProgressInProgress() {
        // Uses the same colour and label as the failed state and differs only by showing the
        // deadline field with the in-progress status text.
        val color = ContextCompat.getColor(context, R.color.wrong)
        leftCount.setTextColor(color)
        leftText.setTextColor(color)
        leftText.text = string(context, R.string.myteam_failed_course_status_text)
        deadline.visibility = View.VISIBLE
        deadline.text = context.getString(R.string.common_in_progress_status_text)
    }

    fun showProgressSuccess() {
        val color = ContextCompat.getColor(context, R.color.correct)
        leftCount.setTextColor(color)
        leftText.setTextColor(color)
        leftText.text = string(context, R.string.myteam_passed_course_status_text)
        deadline.visibility = View.GONE
    }

    /**
     * The image and the time share the center slot. setTime hides the image, but setImage does not
     * hide the time views, so the order of the presenter's calls decides what is seen.
     */
    fun setImage(image: Image) {
        // The stub drawable is passed to setImage together with the converted model.
        imageView.setImage(toModel(image), R.drawable.ic_stub_material_component)
        imageView.visibility = View.VISIBLE
    }

    fun setAttempts(attempts: String, attemptsText: String) {
        rightCount.text = attempts
        rightText.text = attemptsText
    }

    fun setTime(time: String) {
        centerCount.text = time
        centerCount.visibility = View.VISIBLE
        centerText.text = context.getString(R.string.myteam_time_text)
        centerText.visibility = View.VISIBLE
        imageView.visibility = View.GONE
    }

    fun showDate(date: String) {
        lastActiveDate.text = date
        lastActiveDate.visibility = View.VISIBLE
    }

    fun showFab() {
        actions.show()
    }

    fun hideFab() {
        actions.hide()
    }

    /**
     * The error is shown as a long notice anchored on root, and the layout is left unchanged.
     */
    fun showMaterialNotAvailable() {
        Notifier.notify(root, R.string.common_material_inaccessible_or_deleted_error, Notifier.Length.LONG)
    }
}
