/*
 * Binds one list row, whose text is the description held in the row's data.
 */
package com.elberex.authorization.screens.verification

import android.view.View
import android.widget.TextView
import com.elberex.authorization.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.components.ComponentHolder

/** The rules a new password must meet: the item's description. */
class PasswordRulesHolder(view: View) : ComponentHolder(view) {
    private val rules: TextView = view.findViewById(R.id.password_rules)

    override fun refreshState(actualData: ComponentData) {
        // When the data has no DescriptionComponent the text is set to null, which clears it, so a
        // reused row never keeps old rules.
        rules.text = actualData[DescriptionComponent::class.java]?.description
    }
}
