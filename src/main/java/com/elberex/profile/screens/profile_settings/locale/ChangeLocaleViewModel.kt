/*
 * Loads locales into a state flow and applies a chosen one; subclasses provide both the source and
 * the apply step. onSelectLocale emits loading events around the work and runs setLocale on the IO
 * dispatcher. It then restarts the activity and navigates back. On cancellation it reloads the
 * list; on any other error it posts an error message.
 */
package com.elberex.profile.screens.profile_settings.locale

import androidx.lifecycle.viewModelScope
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.screens.BaseRouter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

abstract class ChangeLocaleViewModel : ElberexViewModel(){

    val localesFlow = MutableStateFlow<List<LocaleItem>>(emptyList())
    /**
     * This flow has no replay or buffer, so emit suspends until current collectors take the value,
     * and the value is lost if nobody is collecting.
     */
    val loading = MutableSharedFlow<Boolean>()

    fun request() {
        viewModelScope.launch {
            val locales = getLocales()
            localesFlow.emit(locales)
        }
    }

    fun onSelectLocale(item: LocaleItem) {
        viewModelScope.launch {
            try {
                loading.emit(true)
                withContext(Dispatchers.IO) {
                    setLocale(item)
                }
                navigate(BaseRouter.restartActivity())
                navigate(Navigation.Back())
            } catch (t: Throwable) {
                when(t) {
                    // On cancellation the locale list is reloaded
                    is CancellationException -> request()
                    else -> {
                        message(CommonMessage.error(t))
                        t.printStackTrace()
                    }
                }
            } finally {
                // Runs after success, error or cancellation, ending the loading state raised
                // above.
                loading.emit(false)
            }
        }
    }

    abstract suspend fun setLocale(item: LocaleItem)

    abstract suspend fun getLocales(): List<LocaleItem>
}
