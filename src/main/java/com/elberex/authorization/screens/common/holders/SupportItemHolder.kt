/*
 * Binds one support list row: title, placeholder image, counter badge and navigation arrow. The
 * click listener is set once in init and reads the model saved by the latest bind. A reused row
 * therefore reports whichever item it currently shows, and clicks before the first bind are
 * ignored.
 */
package com.elberex.authorization.screens.common.holders

import android.view.View
import com.elberex.authorization.R
import com.elberex.authorization.data.models.SupportItemModel
import com.elberex.authorization.screens.login_help.OnItemClickListener
import com.elberex.commonresources.views.CounterBadge
import com.elberex.commonresources.views.ElberexImageComponentView

class SupportItemHolder(view: View, clickListener: OnItemClickListener) : SupportItemTextHolder(view) {

	private var actualData: SupportItemModel? = null

	init {
		view.setOnClickListener {
			actualData?.let {
				clickListener.onItemClick(it)
			}
		}
	}

	override fun bind(actualData: SupportItemModel) {
		// The image and arrow lookups allow layouts without those views, while the badge is typed
		// non-null, so its view must be present.
		val image: ElberexImageComponentView? = itemView.findViewById(R.id.image)
		val arrow: View? = itemView.findViewById(R.id.arrow)
		val badge: CounterBadge = itemView.findViewById(R.id.item_counter)
		this.actualData = actualData
		title.text = actualData.name
		image?.placeholderRes = actualData.imageRes
		image?.setImage(null)
		// A null or non-positive count hides the badge; for example, 0 gives GONE and 3 shows 3.
		val count = actualData.count
			?.takeIf { it > 0 }
		if (count != null) {
			badge.setCount(count)
			badge.visibility = View.VISIBLE
		} else {
			badge.visibility = View.GONE
		}
		// Only the types chat, email and password show the arrow; any other type, including an
		// unknown one, hides it.
		when (actualData.type) {
			"chat",
			"email",
			"password",
			-> arrow?.visibility = View.VISIBLE

			else -> arrow?.visibility = View.GONE
		}
	}
}
