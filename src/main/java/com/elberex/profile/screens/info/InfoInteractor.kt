/*
 * Builds the card's sections as Widgets for the info list. One profile request is tried. On
 * IOException, each field falls back to the stored user and the forms section stays empty. The
 * fallback is also per field: a null server value takes the stored one. Sections with no rows are
 * dropped before they are numbered.
 */
package com.elberex.profile.screens.info

import android.content.Context
import com.elberex.core.data.ProfileKeys
import com.elberex.core.data.api.GroupBean
import com.elberex.core.data.api.KeyValue
import com.elberex.core.data.user.Chief
import com.elberex.core.data.user.UserStorage
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.profile.R
import com.elberex.profile.services.ProfileApiService
import com.elberex.profile.utils.IResourceManager
import com.elberex.screens.types.base.interactor.Interactor
import java.io.IOException
import javax.inject.Inject

/**
 * The sections of the user's card: contacts, groups, manager and the answers of the registration
 * form, from the server's profile; offline, from the stored user (without the form).
 */
class InfoInteractor @Inject constructor(
    private val profileApi: ProfileApiService,
    private val userStorage: UserStorage,
    private val resources: IResourceManager,
    private val profileKeys: ProfileKeys,
    private val context: Context
) : Interactor() {

    suspend fun getWidgets(): List<Widget> {
        val profile = try {
            // A failed request becomes null, and the code below then reads only the stored user.
            profileApi.getUserProfile().success
        } catch (e: IOException) {
            null
        }
        val user = userStorage.user
        // Pairs of section name and rows, in display order: contacts, groups, manager, forms.
        val sections = listOf(
            context.getString(R.string.profile_contacts_text) to listOf(
                resources.getLogin() to (profile?.login ?: user.login),
                resources.getEmail() to (profile?.email ?: user.email),
                resources.getPhone() to (profile?.phone ?: user.phone)
            ).keyValues(),
            profileKeys.groups to (profile?.groups ?: user.groups).map { KeyValue(resources.getGroup(), path(it)) },
            context.getString(R.string.profile_manager_text) to (profile?.chief ?: user.chief).let { chief: Chief ->
                listOf(
                    context.getString(R.string.profile_name_text) to chief.name,
                    resources.getEmail() to chief.email,
                    resources.getPhone() to chief.phone
                ).keyValues()
            },
            profileKeys.forms to profile?.forms.orEmpty()
        )
        // Numbering happens after filtering, so ids and orders have no gaps. With the groups
        // empty, the manager becomes order 1 and id 2.
        return sections.filter { it.second.isNotEmpty() }.mapIndexed { order, (name, rows) ->
            Widget(order + 1, name, order, TYPE, data = WidgetList<KeyValue>().apply { addAll(rows) })
        }
    }

    /**
     * Pairs with a null or empty value are dropped, so the !! that follows never meets null.
     */
    private fun List<Pair<String, String?>>.keyValues() = filter { !it.second.isNullOrEmpty() }.map { KeyValue(it.first, it.second!!) }

    /** A group with its sub-groups down to the user's own: "Sales / Berlin". */
    private fun path(group: GroupBean): String =
        generateSequence(group) { it.child }.mapNotNull { it.name }.joinToString(" / ")

    private companion object {
        // Every section is built with this widget type.
        const val TYPE = "info"
    }
}
