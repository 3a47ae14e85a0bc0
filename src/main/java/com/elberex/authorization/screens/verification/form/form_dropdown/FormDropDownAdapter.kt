/*
 * Shows dropdown options as clickable rows with a check mark on selected ones, and reports row
 * taps through OnItemClickListener. Binding the last row asks the optional listener for the next
 * page. setData replaces the whole list and redraws every row.
 */
package com.elberex.authorization.screens.verification.form.form_dropdown

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elberex.authorization.data.models.FormDropDownItemModel
import com.elberex.core.R
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.core.services.OnDownScrollListener

class FormDropDownAdapter(
    private val clickListener : OnItemClickListener,
    private val nextPageListener: OnDownScrollListener? = null
): RecyclerView.Adapter<FormDropDownAdapter.ItemViewHolder>() {

    private val data = mutableListOf<FormDropDownItemModel>()
    fun setData(data: List<FormDropDownItemModel>) {
        this.data.clear()
        this.data.addAll(data)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_form_value_clickable,
                parent,
                false),
            clickListener)
    }


    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(data[position])

        // This runs each time the last row is bound, not once, so it can fire again on rebinds.
        // With 5 items it fires when position 4 binds.
        if(position == itemCount-1) nextPageListener?.onScrollIsDown()
    }


    class ItemViewHolder(view: View, clickListener: OnItemClickListener) : RecyclerView.ViewHolder(view) {

        private val title by lazy { view.findViewById<TextView>(R.id.title) }
        private val chekIcon by lazy { view.findViewById<View>(R.id.check) }

        /**
         * The single click listener set in init reads this field, so a recycled holder reports
         * whichever item it last bound.
         */
        private var actualData : FormDropDownItemModel? = null

        init {

            view.setOnClickListener {
                // Before the first bind this is null, so a click does nothing.
                actualData?.apply {
                    clickListener.onItemClick(this)
                }
            }

        }

        /**
         * The item's selection flag drives both the row's selected state and whether the check
         * icon is shown.
         */
        fun bind(item : FormDropDownItemModel) {
            actualData = item
            itemView.isSelected = item.isSelected
            title.text = item.title
            if(item.isSelected) chekIcon.visible()
            else chekIcon.gone()
        }
    }


    interface OnItemClickListener{
        fun onItemClick(item : FormDropDownItemModel)
    }

}
