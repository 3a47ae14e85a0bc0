/*
 * Supplies the complaint subject text from string resources through the given context.
 */
package com.elberex.complain.resources

import android.content.Context
import com.elberex.complain.R

class ComplainStringProvider(private val context: Context) {

    fun getComplainSubject(): String {
        return context.getString(R.string.common_ugc_complain)
    }
}
