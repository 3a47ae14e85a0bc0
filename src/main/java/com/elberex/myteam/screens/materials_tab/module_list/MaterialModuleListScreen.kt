/*
 * Screen listing the modules a manager follows. onCreate sets up the toolbar, the list and the
 * collection of the view model's state, then requests the modules once; unlike the status screen
 * it does not request again on resume. A tapped module opens its material list with the module's
 * id, content types and name, the manager, and a flag for tasks.
 */
package com.elberex.myteam.screens.materials_tab.module_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.screens.materials_tab.module_list.adapter.MaterialModuleListAdapter
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.launch

/** The team's materials by module: a module opens its materials, tasks with the "to check" card. */
class MaterialModuleListScreen : ElberexScreen() {

    class Arguments(val managerId: Int) : ScreenArguments

    private val viewModel by viewModels<MaterialModuleListViewModel>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_myteam_check_required, container, false)

    override fun onCreate() {
        super.onCreate()
        // Without arguments the screen stays as inflated: no title, adapter, collection or
        // request.
        val managerId = arguments<Arguments>()?.managerId ?: return
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        toolbar.setTitle(R.string.myteam_materials_tab)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        // The last argument is true only for modules whose content types contain "task", e.g.
        // ["task", "tests"] gives true and ["tests"] false.
        val adapter = MaterialModuleListAdapter { module ->
            navigate(
                MyTeamAndroidRouter.toMaterialListScreen(
                    module.moduleId, module.contentTypes, managerId, module.name, "task" in module.contentTypes
                )
            )
        }
        root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        lifeCycleScope.launch {
            viewModel.stateFlow.collect { result ->
                emptyView.state = when (result) {
                    is MaterialModuleListViewModel.Result.Loading -> EmptyFrameView.State.Loading
                    is MaterialModuleListViewModel.Result.Success -> {
                        adapter.setItems(result.items)
                        if (result.items.isEmpty()) EmptyFrameView.State.List else EmptyFrameView.State.Content
                    }
                    is MaterialModuleListViewModel.Result.Error -> {
                        emptyView.showError(result.t)
                        EmptyFrameView.State.Error
                    }
                }
            }
        }
        // Requested once here and not on resume, so the list is not fetched again when the screen
        // shows anew.
        viewModel.request(managerId)
    }
}
