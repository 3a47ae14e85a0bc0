/*
 * Screen listing a material's status groups. onCreate builds the toolbar and list and starts
 * collecting the view model's state into the adapter and the empty frame. onResume asks the view
 * model again with the content type, id and manager, so the statuses are requested each time the
 * screen resumes. Tapping a status other than "not_started" opens the attempts list for that
 * status, with the material name as its title.
 */
package com.elberex.myteam.screens.materials_tab.material_status_list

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
import com.elberex.myteam.screens.materials_tab.material_status_list.adapter.MaterialStatusListAdapter
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.launch

/**
 * A material's members and attempts by status (checking, needs improvement, declined, accepted,
 * not started); a status with attempts opens them. It loads again whenever it shows.
 */
class MaterialStatusListScreen : ElberexScreen() {

    class Arguments(
        val moduleId: Int,
        val contentType: String,
        val contentId: Int,
        val contentName: String?,
        val managerId: Int
    ) : ScreenArguments

    private val viewModel by viewModels<MaterialStatusListViewModel>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_myteam_check_required, container, false)

    override fun onCreate() {
        super.onCreate()
        val args = arguments<Arguments>() ?: return
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        // A null content name falls back to the generic statuses title.
        toolbar.title = args.contentName ?: string(R.string.myteam_material_statuses_title)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        val adapter = MaterialStatusListAdapter { status ->
            if (status.status != "not_started") {
                navigate(
                    MyTeamAndroidRouter.toMaterialAttemptsListScreen(
                        args.contentType, args.contentId, status.status, args.contentName, args.managerId
                    )
                )
            }
        }
        root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Collection runs in the screen's lifecycle scope; each state sets the empty frame, and
        // Success also replaces the adapter's rows.
        lifeCycleScope.launch {
            viewModel.stateFlow.collect { result ->
                emptyView.state = when (result) {
                    is MaterialStatusListViewModel.Result.Loading -> EmptyFrameView.State.Loading
                    is MaterialStatusListViewModel.Result.Success -> {
                        adapter.setItems(result.items)
                        // An empty result shows the frame's List state rather than an empty
                        // Content.
                        if (result.items.isEmpty()) EmptyFrameView.State.List else EmptyFrameView.State.Content
                    }
                    is MaterialStatusListViewModel.Result.Error -> {
                        emptyView.showError(result.t)
                        EmptyFrameView.State.Error
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Without arguments no request is made.
        arguments<Arguments>()?.let { viewModel.request(it.contentType, it.contentId, it.managerId) }
    }

    /**
     * Reads a string resource through the screen's context.
     */
    private fun string(id: Int): String = context.getString(id)
}
