/*
 * Fetches a team and turns it into the ordered rows of the team screen, each tagged with its row
 * kind. The rows always come in the same order: the manager, the tasks card, the reports, then the
 * managers' and the employees' groups. Members carry their progress as text, and manager members
 * are marked so their rows can open their own teams. The Boolean returned with the rows is false
 * only when the team has no members.
 */
package com.elberex.myteam.screens.employees

import android.content.Context
import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.services.CodeException
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.myteam.R
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.myteam.services.dtos.TeamDto
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * Loads a team and lays it out as the rows of [com.elberex.myteam.screens.employees.adapters.MyTeamGroupListComponentAdapter]
 * (the row kind is the row's [IdComponent]): the manager's header, the "tasks to check" card (own
 * team only), the reports row, then the managers' and the employees' groups (each a
 * [ListComponent] of members; a manager member carries [IsGroupComponent]). Without members only
 * the header is left.
 */
class EmployeesInteractor @Inject constructor(
    private val api: MyTeamApiService,
    private val networkStateProvider: NetworkStateProvider,
    @AppContext private val context: Context
) : Interactor() {

    /**
     * Lazy, so the string provider is created on first use, inside getTeam.
     */
    private val strings by lazy { MyTeamStringProvider(context) }

    fun isOnline(): Boolean = networkStateProvider.isConnected

    /** The rows and whether the team has members; a server error is thrown as [CodeException]. */
    suspend fun getTeam(managerId: Int?, query: String, groupIds: List<Int> = emptyList()): Pair<List<ComponentData>, Boolean> {
        // An empty query or an empty group list is sent as null.
        val bean = api.getTeam(managerId, query.takeIf { it.isNotEmpty() }, groupIds.takeIf { it.isNotEmpty() })
        // An error is thrown only when it carries a code, and only that code goes into the
        // exception.
        bean.error?.code?.let { throw CodeException(it) }
        val team = bean.success
        val managers = team.managers.orEmpty()
        val employees = team.employees.orEmpty()
        val rows = mutableListOf<ComponentData>()
        rows += ComponentData {
            +IdComponent(MANAGER_ROW)
            +TitleComponent(team.manager.name)
            +DescriptionComponent(team.manager.email)
            +ImageComponent(team.manager.avatar?.let { Image(it) })
        }
        // A team without members gets only the header. Returning here also keeps the average below
        // from running on an empty list.
        if (managers.isEmpty() && employees.isEmpty()) return rows to false
        // A negative count leaves the tasks card out; 0 still shows it with a count of 0.
        if (team.checkCount >= 0) {
            rows += ComponentData {
                +IdComponent(TASKS_ROW)
                +IsNewCountComponent(team.checkCount)
            }
        }
        rows += ComponentData {
            +IdComponent(REPORTS_ROW)
            +ListComponent(listOf(ComponentData {
                +IdComponent(PROGRESS_REPORT)
                +TitleComponent(strings.getMaterialsPassingGroupTitle())
                +DescriptionComponent(context.getString(R.string.myteam_report_average_progress_text, (managers + employees).map { it.progress }.average().toInt()))
            }, ComponentData {
                +IdComponent(MATERIALS_REPORT)
                +TitleComponent(context.getString(R.string.myteam_materials_tab))
                +DescriptionComponent(context.getString(R.string.myteam_materials_report_text))
            }))
        }
        if (managers.isNotEmpty()) {
            rows += group(MANAGERS_ROW, strings.getManagersGroupTitle(), managers, true)
        }
        if (employees.isNotEmpty()) {
            rows += group(EMPLOYEES_ROW, strings.getUsersGroupTitle(employees.size), employees, false)
        }
        return rows to true
    }

    /**
     * Builds one titled group whose ListComponent holds one row per member; member rows carry the
     * user's id instead of a row kind.
     */
    private fun group(rowId: Int, title: String, users: List<TeamDto.TeamUserDto>, managers: Boolean) = ComponentData {
        +IdComponent(rowId)
        +TitleComponent(title)
        +ListComponent(users.map { user ->
            ComponentData {
                +IdComponent(user.id)
                +TitleComponent(user.name)
                +DescriptionComponent(user.email)
                +ImageComponent(user.avatar?.let { Image(it) })
                +ProgressDescriptionComponent(
                    "${strings.getStringWithPercent(user.progress)}, ${strings.getUserMaterialProgressDescription(user.completed, user.materials)}"
                )
                // Only manager members are marked, which sets them apart from employees in the
                // list.
                if (managers) +IsGroupComponent
            }
        })
    }

    /**
     * The row kind ids: the adapter tells rows apart by them, while the row order comes from
     * getTeam, not from these values.
     */
    companion object {
        const val MANAGER_ROW = 12
        const val MANAGERS_ROW = 11
        const val REPORTS_ROW = 9
        const val TASKS_ROW = 13
        const val EMPLOYEES_ROW = 10

        /** The id of the progress report's card in the reports row. */
        const val PROGRESS_REPORT = 1

        /** The id of the card of the team's materials by module in the reports row. */
        const val MATERIALS_REPORT = 2

        /** The caller manages no team. */
        const val USER_IS_NOT_MANAGER = 13003

        /** The manager asked for is not in the caller's team. */
        const val MANAGER_NOT_IN_TEAM = 13004
    }
}
