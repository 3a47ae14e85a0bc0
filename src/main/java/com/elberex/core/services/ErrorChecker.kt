package com.elberex.core.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.google.gson.Gson
import retrofit2.Response

/**
 * Checks a server answer: an error code that concerns the whole app fires its event (1000
 * maintenance, 2002 company disabled, 3025 access blocked by IP), then any error is thrown as a
 * [CodeException]. An HTTP 426 answer fires NeedUpdateApplication and throws [UpdateException].
 */
class ErrorChecker(private val eventBus: AppEventBus) {

    fun checkError(bean: BaseElberexBean<*, *>) {
        val error = bean.error ?: return
        when (error.code) {
            1000 -> eventBus.fireEventOnUiThread(CoreEvents.Maintenance())
            2002 -> eventBus.fireEventOnUiThread(CoreEvents.CompanyDisabled())
            3025 -> eventBus.fireEventOnUiThread(CoreEvents.AuthAccessBlockedByIpEvent())
        }
        throw CodeException(error.code, error.message)
    }

    /** For a failed HTTP answer the envelope is read from its error body. */
    fun checkError(response: Response<BaseElberexBean<*, *>>) {
        if (response.code() == 426) {
            eventBus.fireEventOnUiThread(CoreEvents.NeedUpdateApplication())
            throw UpdateException()
        }
        val bean = response.body()
            ?: response.errorBody()?.charStream()?.use { Gson().fromJson(it, BaseElberexBean::class.java) }
            ?: return
        checkError(bean)
    }
}
