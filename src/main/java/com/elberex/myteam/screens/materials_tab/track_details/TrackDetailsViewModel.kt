/*
 * Loads a team member's learning track and maps it into a title, a header model and a list of
 * nodes. Each call to request emits a signal. getTrackDetails turns every signal into a new server
 * call, and flatMapLatest cancels a load that is still running when a newer signal arrives. The
 * reward flag is set as a side effect of each load and is exposed as rewardButton.
 */
package com.elberex.myteam.screens.materials_tab.track_details

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.CodeException
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.myteam.data.models.TrackDetailsModel
import com.elberex.myteam.services.MyTeamApiService
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

/**
 * A team member's learning track: loaded again on each [request]. A node can be opened while
 * the learning module is available and the member may open it; the reward button shows when
 * the manager may reward the member.
 */
class TrackDetailsViewModel(
    private val api: MyTeamApiService,
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider
) : ElberexViewModel() {

    class Data(val title: String, val header: TrackDetailsModel, val nodes: List<TeamTrackNodesAdapter.Node>)

    /**
     * With replay = 1, a collector that starts after request was called still gets the last
     * signal; the extra buffer lets tryEmit succeed without suspending.
     */
    private val requests = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    private val reward = MutableStateFlow(false)
    val rewardButton: StateFlow<Boolean> = reward

    fun request() {
        requests.tryEmit(Unit)
    }

    /** The track after each [request]; a server error ends the flow with a [CodeException]. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun getTrackDetails(trajectoryId: Int, userId: Int, managerId: Int): Flow<Data?> = requests.flatMapLatest {
        flow {
            val bean = api.getTrackDetails(userId, trajectoryId, managerId)
            bean.error?.let { throw CodeException(it.code, it.message) }
            val track = bean.success
            // The server sends canReward as a number, and only 1 counts as allowed; any other
            // value hides the button.
            reward.value = track.canReward == 1
            // Availability is read once per load and applies to every node: a node can be opened
            // only when the module is available and node.isAvailable is 1.
            val learningAvailable = moduleAvailabilityProvider.isModuleAvailable("learning_materials")
            emit(
                Data(
                    title = track.name,
                    header = TrackDetailsModel(
                        name = track.name,
                        image = track.image,
                        percent = track.percent,
                        lastActive = track.lastActive,
                        deadline = track.deadline.takeIf { it > 0 }?.let {
                            // This runs only for a positive deadline; a deadline of 0 or less
                            // leaves the header with none.
                            TrackDetailsModel.Deadline(deadlineStatus(track.status, it), it)
                        }
                    ),
                    nodes = track.nodes.orEmpty().map { node ->
                        TeamTrackNodesAdapter.Node(
                            node.id, node.name, node.entityType, node.percent, node.status,
                            learningAvailable && node.isAvailable == 1
                        )
                    }
                )
            )
        }
    }

    /** Completed: met; not completed: missed once the deadline has passed, else still to meet. */
    private fun deadlineStatus(status: String, deadline: Int): StatusMaterial = when {
        status == "completed" -> StatusMaterial.SUCCESS
        // The deadline is in seconds, so the clock is divided by 1000. With deadline 1000 and the
        // clock at 1,500,000 ms (1500 s), a track that is not completed gets FAILURE.
        deadline < System.currentTimeMillis() / 1000 -> StatusMaterial.FAILURE
        else -> StatusMaterial.WARNING
    }
}
