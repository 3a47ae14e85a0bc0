/*
 * Shows a verification form as a RecyclerView list of VerificationModel rows. It picks a view type
 * from each row's formType string and creates a title, text-input, skip-button or empty holder for
 * it. setData replaces the whole list and redraws it, binding hands each row to its holder's bind,
 * and binding the last row notifies nextPageListener. Holders keep the row they were last bound to
 * and report clicks, focus and typed text to OnItemClickListener with an action string. The
 * text-input holder also writes typed text straight into the row's input.
 */
package com.elberex.authorization.screens.verification

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elberex.authorization.R
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.commonresources.clearable
import com.elberex.commonresources.dropDown
import com.elberex.commonresources.passwordToggle
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.services.OnDownScrollListener

class NewVerificationAdapter(private val clickListener: OnItemClickListener,
                             private val nextPageListener: OnDownScrollListener? = null
) : RecyclerView.Adapter<NewVerificationAdapter.CommonHolder>() {
    /**
     * This is the adapter's own list of rows: setData refills it and items exposes it directly.
     */
    private val data: MutableList<VerificationModel> = mutableListOf()

    companion object {
        const val TYPE_UI = 1
        const val TYPE_TEXT_INPUT = 2
        const val TYPE_SKIP_BTN = 3
        const val TYPE_BTN  =4
        const val TYPE_PASSWORD_RULES = 5
        const val TYPE_TEXT = 6
        const val TYPE_TEXT_WITH_ICON = 7
    }

    /**
     * Unknown formType values map to -1, which onCreateViewHolder sends to the empty layout. Types
     * that have constants but no holder, such as TYPE_BTN or TYPE_TEXT, go there too.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position].formType) {
            "ui" -> TYPE_UI
            "text_input" -> TYPE_TEXT_INPUT
            "skip_btn" -> TYPE_SKIP_BTN
            "btn" -> TYPE_BTN
            "pwd_rules" -> TYPE_PASSWORD_RULES
            "text" -> TYPE_TEXT
            "text_with_icon" -> TYPE_TEXT_WITH_ICON
            else -> -1
        }
    }

    /**
     * The given rows are copied in, so later changes to the caller's list do not reach the
     * adapter. notifyDataSetChanged then rebinds every visible row.
     */
    fun setData(data: List<VerificationModel>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * This returns the live list rather than a copy, so edits made through it show on screen only
     * after a notify call.
     */
    val items: MutableList<VerificationModel> get() = data

    /**
     * Only the TYPE_UI branch assigns holder. Every other branch returns directly, which is why
     * the final return compiles.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonHolder {
        val holder: CommonHolder
        when (viewType) {
            TYPE_UI -> {
                val titleView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_verification_title, parent, false)
                holder = TitleHolder(titleView)
            }
            TYPE_TEXT_INPUT -> {
                val inputView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_verification_text_input, parent, false)
                return InputTextHolder(inputView, clickListener)
            }
            TYPE_SKIP_BTN -> {
                val skipView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_verification_skip_button, parent, false)
                val holder = SkipButtonHolder(skipView, clickListener)
                return holder
            }

            else -> {
                val defView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_empty, parent, false)
                return CommonHolder(defView)
            }
        }
        return holder
    }

    /**
     * The paging callback fires each time the last position is bound, including rebinds after
     * setData, and never when the list is empty.
     */
    override fun onBindViewHolder(holder: CommonHolder, position: Int) {
        holder.bind(data[position])
        if (position == itemCount - 1){
            nextPageListener?.onScrollIsDown()
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * The base holder's bind does nothing, and rows with the empty layout use it as is.
     */
    open class CommonHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        open fun bind(item: VerificationModel) {}
    }

    class InputTextHolder(view: View, clickListener: OnItemClickListener) :
        CommonHolder(view) {
        /**
         * This stays null until the first bind, so listener callbacks before that are ignored.
         * Afterwards it points at the row last bound.
         */
        private var actualData: VerificationModel? = null
        private val inputField = view.findViewById<ElberexEditText>(R.id.input_field)

        init {
            inputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                }

                // The text is written into the bound model before it is reported, so the row keeps
                // what was typed even after its holder is reused for another position.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val actualData = actualData ?: return
                    actualData.input = s.toString()
                    clickListener.onItemClick(actualData, "update")
                }
            })
            inputField.setOnClickListener {
                val actualData = actualData ?: return@setOnClickListener
                clickListener.onItemClick(actualData, "click")
            }

            // bind makes itemView focusable for "dropdown" and unfocusable for "clearable" and
            // "password", which decides whether this focus callback can fire for those rows.
            itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus){
                    val actualData = actualData ?: return@setOnFocusChangeListener
                    clickListener.onItemClick(actualData, "focus")
                }
            }


        }

        /**
         * actualData is assigned first, so the setText call below already fires the text watcher,
         * which writes the same text back and sends an "update" for this row.
         */
        override fun bind(item: VerificationModel) {
            actualData = item
            inputField.isFocusable = true
            // item.type takes precedence. For example, type "code" gives a numeric keyboard
            // whatever inputType says; formType and inputType are checked only for other types.
            when (item.type) {
                "email" -> {
                    inputField.setInputType(InputType.TYPE_CLASS_TEXT)
                }
                "code", "phone" -> {
                    inputField.setInputType(InputType.TYPE_CLASS_NUMBER)
                }
                else -> {
                    when(item.formType) {
                        "form" -> {
                            inputField.setInputType(
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                        }
                        else -> if (item.inputType == "password") {
                            inputField.setInputType(
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                        } else {
                            // Replaces the existing inputType with the field's own multi-line text
                            // type and these flags, so flags left by a previous binding of this
                            // recycled holder are dropped.
                            inputField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                                    InputType.TYPE_TEXT_FLAG_AUTO_CORRECT)
                        }
                    }
                }
            }

            inputField.setText(item.input)
            inputField.setHint(item.description)
            // The hint is the text under the input; without one, the text left by the previous
            // row of a recycled holder is hidden.
            inputField.isActivated = item.hasError
            // A non-null hint becomes the field's error message. A null hint hides the error, so a
            // message from a previously bound row does not remain.
            item.hint?.let {
                inputField.setError(it)
                inputField.showError()
            } ?: inputField.hideError()
            inputField.isLongClickable = true
            inputField.writeOnly()
            // Input types other than these three change neither the field decoration nor itemView
            // focusability, so both keep whatever the previous binding left.
            when (item.inputType) {
                "clearable" -> {
                    inputField.clearable()
                    itemView.isFocusable = false
                    itemView.isFocusableInTouchMode = false
                }
                "password" -> {
                    inputField.passwordToggle()
                    itemView.isFocusable = false
                    itemView.isFocusableInTouchMode = false
                }
                "dropdown" -> {
                    inputField.dropDown()
                    itemView.isFocusable = true
                    itemView.isFocusableInTouchMode = true

                }
            }
        }
    }

    class SkipButtonHolder(view: View, clickListener: OnItemClickListener) :
        CommonHolder(view) {

        private var actualData: VerificationModel? = null
        /**
         * The view is resolved lazily, but its first access is in init, so the lookup happens when
         * the holder is created.
         */
        private val skipButton by lazy { view.findViewById<TextView>(R.id.skip_button) }

        init {
            skipButton.setOnClickListener {
                val actualData = actualData ?: return@setOnClickListener
                clickListener.onItemClick(actualData, "click")
            }
        }

        /**
         * bind only records the row; nothing on screen changes.
         */
        override fun bind(item: VerificationModel) {
            actualData = item
        }

    }

    class TitleHolder(view: View) : CommonHolder(view) {
        /**
         * These are typed as nullable so a layout without these ids still binds. The safe calls
         * below then skip the missing view.
         */
        private val title by lazy { view.findViewById<TextView?>(R.id.title) }
        private val subtitle by lazy { view.findViewById<TextView?>(R.id.subtitle) }

        override fun bind(item: VerificationModel) {
            title?.setText(item.title)
            val desc = item.description
            // An empty description hides the subtitle with GONE so it takes no space. Otherwise
            // the subtitle is shown, undoing a GONE left by an earlier row.
            if (desc.isNotEmpty()) {
                subtitle?.visibility = View.VISIBLE
                subtitle?.text = desc
            } else {
                subtitle?.visibility = View.GONE
            }

        }
    }

    /**
     * Holders in this adapter send the action "update", "click" or "focus".
     */
    interface OnItemClickListener {
        fun onItemClick(item: VerificationModel, action: String)
    }

}
