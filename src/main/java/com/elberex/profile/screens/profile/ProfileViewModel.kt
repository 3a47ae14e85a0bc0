/*
 * Keeps the profile menu's user and actions as flows driven by one shared signal. request() and
 * fetch() push the signal, and both user and actions compute again on each one, on the IO
 * dispatcher. fetch() first asks the server for the favourites.
 */
package com.elberex.profile.screens.profile

import androidx.lifecycle.viewModelScope
import com.elberex.common_api.data.model.FileModel
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.user_api.data.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The profile menu: the user (name and avatar) and the actions with the favourites' count, shown
 * again on each [request] (the stored data) and [fetch] (the server's favourites first).
 */
class ProfileViewModel(
    val favoritesService: FavoritesService,
    private val userRepository: UserRepository
) : ElberexViewModel() {
    /**
     * A replay of 1 lets a collector that starts after a signal still get the latest one and load
     * at once.
     */
    private val requests = MutableSharedFlow<Unit>(replay = 1)

    /** What the menu shows of the user. */
    class User(val name: String, val avatar: FileModel?)

    val user: Flow<User> = requests.map {
        userRepository.invalidate()
        // The name is trimmed, so first name "Ann" with an empty last name gives "Ann". An avatar
        // with an empty url counts as none.
        userRepository.getUser().let { User("${it.firstName} ${it.lastName}".trim(), it.avatar.takeIf { avatar -> avatar.url.isNotEmpty() }) }
    }.flowOn(Dispatchers.IO)

    val actions: Flow<List<ProfileAction>> = flow { requests.collect(ActionsMapCollector(this, this@ProfileViewModel)) }
        .flowOn(Dispatchers.IO)

    fun request() {
        requests.tryEmit(Unit)
    }

    fun fetch() {
        viewModelScope.launch(Dispatchers.IO) {
            // A failed fetch is swallowed, so the signal is still sent and the menu shows the
            // stored data.
            runCatching { favoritesService.fetch() }
            requests.emit(Unit)
        }
    }
}
