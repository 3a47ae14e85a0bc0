/*
 * Row holder for one OAuth provider in the login list. It shows the logo and button text taken
 * from the components of its ComponentData. A click reports the row with no argument, which
 * LoginOAuthPresenter treats as choosing that provider.
 */
package com.elberex.authorization.screens.login.login_oauth

import android.view.View
import com.elberex.authorization.R
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.ElberexButtonView

class AuthViewHolder(itemView: View, listener: OnComponentClickListener) : ComponentHolder(itemView) {

    /**
     * Views are looked up on first use and then reused for every bind of this holder.
     */
    private val logo: ElberexImageComponentView by lazy  {
        itemView.findViewById(R.id.logo)
    }
    private val oauth: ElberexButtonView by lazy  {
        itemView.findViewById(R.id.oauth)
    }

    init {
        itemView.setOnClickListener {
            listener.onComponentClick(actualData)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        // The placeholder is set before the image so it applies while loading. When the data has
        // no ImageComponent, setImage receives null.
        logo.setPlaceholderRes(R.drawable.ic_oauth)
        logo.setImage((actualData.data[ImageComponent::class.java] as? ImageComponent)?.image)
        (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description?.let {
            // A missing or empty description skips setText, so the button keeps the text it
            // already had.
            if (it.isNotEmpty()) {
                oauth.setText(it)
            }
        }
    }
}
