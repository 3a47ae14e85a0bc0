/*
 * Keeps the items and the picked positions in the adapter and copies its state into each holder
 * just before binding. The selection setters and clearSelection update the adapter's state and the
 * answers' isSelected flags. setAnswersEnabled and setShowAnswers only take effect on the next
 * bind.
 */
package com.elberex.certification.widgets.answers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.ToggleAnswer

/**
 * The answers list of a question: [items] and the positions the user picked. Picking a position
 * also sets its answer's [ToggleAnswer.isSelected]. While answers are disabled (review) the
 * adapter keeps the picks as they are; [setShowAnswers] tells the rows which right answers to show.
 */
abstract class BaseCertificationAdapter<VH : AnswersViewHolder<T>, T : Item> : RecyclerView.Adapter<VH>() {

    protected val items: MutableList<T> = mutableListOf()
    /**
     * A linked set: no duplicates, and getSelectedItems returns positions in the order they were
     * picked.
     */
    private val selected = linkedSetOf<Int>()
    private var answersEnabled = true
    private var showAnswers = false
    private var showAnswerSetting = CertificationSettings.AnswerVisibility.Visible

    open fun setItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Always TYPE_EMPTY unless a subclass overrides it.
     */
    override fun getItemViewType(position: Int): Int = TYPE_EMPTY

    /**
     * The holder's flags are set before bind, so the row's update reads them.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.isSelected = isSelected(position)
        holder.isAnswersEnabled = answersEnabled
        holder.isShowAnswers = showAnswers
        holder.showAnswerSetting = showAnswerSetting
        holder.bind(items[position])
    }

    fun isSelected(position: Int): Boolean = position in selected

    fun setSelected(position: Int, isSelected: Boolean) {
        // The position is recorded even when it has no item or its item is not a ToggleAnswer.
        if (isSelected) selected += position else selected -= position
        (items.getOrNull(position) as? ToggleAnswer)?.isSelected = isSelected
    }

    /** Drops every pick (the answers of the current items too). */
    fun clearSelection() {
        // The flags are cleared before the set is emptied, since the positions are needed to find
        // the items.
        selected.forEach { (items.getOrNull(it) as? ToggleAnswer)?.isSelected = false }
        selected.clear()
    }

    fun getSelectedItems(): List<Int> = selected.toList()

    fun isAnswersEnabled(): Boolean = answersEnabled

    fun setAnswersEnabled(enabled: Boolean) {
        answersEnabled = enabled
    }

    /** In review ([show]), the rows show the right answers that [setting] allows. */
    fun setShowAnswers(show: Boolean, setting: CertificationSettings.AnswerVisibility) {
        showAnswers = show
        showAnswerSetting = setting
    }

    protected fun inflate(parent: ViewGroup, @LayoutRes layout: Int): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, false)

    companion object {
        const val TYPE_EMPTY = 0
    }
}
