/*
 * Builds JSON request bodies for the profile, password and like endpoints and sends them through
 * the IProfileRetrofit interface that the base class creates. Some calls return RxJava Singles,
 * while others are suspend functions that return the bean directly. getUserInfo and getProfile
 * pass their results through errorChecker, which uses the same event bus as the base service. The
 * other calls return the response without checking it. createGson adds deserializers for widget
 * and error types to the base Gson setup.
 */
package com.elberex.profile.services

import com.elberex.core.data.ProfileWidgets
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.ErrorBean
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.ErrorChecker
import com.elberex.core.services.PasswordErrorLogDeserializer
import com.elberex.core.services.UpdateException
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.view.results_widget.LikeDto
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetDataDeserializer
import com.elberex.core.view.results_widget.WidgetDeserializer
import com.elberex.profile.data.requests.ChangeProfileResponse
import com.elberex.profile.data.requests.PasswordUpdateResponse
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Response
import javax.inject.Inject

class ProfileApiService @Inject constructor(@BaseUrl baseUrl: String, okHttpClient: OkHttpClient, eventBus: AppEventBus) :
    RetrofitInteractorService<IProfileRetrofit>(baseUrl, okHttpClient, eventBus) {

    private val errorChecker = ErrorChecker(eventBus)

    fun changeProfile(
        password: String?,
        imageBase64: String?
    ): Single<ChangeProfileResponse> {
        // Null arguments are added as JsonNull values; they are not left out of the object.
        val body = JsonObject().apply {
            addProperty("pass", password)
            addProperty("avatar", imageBase64)
        }
        return retrofitService.changeProfile(body)
    }

    /**
     * Валидация старого пароля
     */
    suspend fun validateOldPassword(password: String?): BaseElberexBean<Int, Any> {
        val body = JsonObject().apply {
            addProperty("password", password)
        }
        return retrofitService.validateOldPassword(body)
    }

    suspend fun updatePassword(oldPassword: String?, newPassword: String?): BaseElberexBean<PasswordUpdateResponse, Any> {
        val body = JsonObject().apply {
            addProperty("old_password", oldPassword)
            addProperty("new_password", newPassword)
        }

        return retrofitService.updatePassword(body)
    }

    fun sendLike(
        likeDTO: LikeDto
    ): Single<BaseElberexBean<Int, Any>> {
        val body = JsonObject().apply {
            // The single like is wrapped in a one-element array, so the likes field is always a
            // JSON array.
            val likesArray = gson.toJsonTree(arrayOf(likeDTO))
            add("likes", likesArray)
        }
        return retrofitService.like(body)
    }

    /**
     * Отправка лайков
     */
    suspend fun sendLike(id: Int, like: Int): BaseElberexBean<Int, Any> {
        // Same body shape as the Single overload, but it is sent through the sendLike endpoint
        // instead of like.
        val body = JsonObject().apply {
            val likesArray = gson.toJsonTree(arrayOf(LikeDto(id, like)))
            add("likes", likesArray)
        }

        return retrofitService.sendLike(body)
    }

    override fun getServiceClass(): Class<IProfileRetrofit> {
        return IProfileRetrofit::class.java
    }

    fun getUserInfo(): Single<BaseElberexBean<ProfileBean, Any>> {
        return mapAndCheckErrors(retrofitService.getUserInfo())
    }

    /**
     * Получение профиля пользователя
     */
    suspend fun getUserProfile(): BaseElberexBean<ProfileBean, Any?> {
        // Returned as is, without going through errorChecker, unlike getProfile.
        return retrofitService.getUserProfile()
    }

    /**
     * Получение данных для виджетов
     */
    suspend fun getProfile(): BaseElberexBean<ProfileWidgets, Any> {
        val profileInfoBean = retrofitService.getProfile()
        // The check runs before the bean is returned, so whatever checkError does with an error
        // bean happens before the caller sees it.
        errorChecker.checkError(profileInfoBean)
        return profileInfoBean
    }

    /**
     * Runs errorChecker on both paths. HTTP errors are inspected in doOnError, which neither
     * changes nor swallows the error, and successful beans are checked in map. The unchecked casts
     * rely on T being a BaseElberexBean.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : BaseElberexBean<*, *>> mapAndCheckErrors(responseObservable: Single<out T>): Single<T> {
        return responseObservable
            .doOnError { throwable: Throwable ->
                if (throwable is HttpException) {
                    // An HttpException that carries no response skips the check.
                    val response = throwable.response() ?: return@doOnError

                    // The cast assumes error bodies share the BaseElberexBean shape; the original
                    // error still reaches the subscriber after this check.
                    errorChecker.checkError(response as Response<BaseElberexBean<*, *>>)
                }
            }
            .map { response: T ->
                try {
                    // An UpdateException from the check is ignored, so the bean is still emitted.
                    // Any other exception thrown here turns the Single into an error.
                    errorChecker.checkError(response)
                } catch (e: UpdateException) {
                }

                response
            }
    }

    override fun createGson(): GsonBuilder {
        // The widget deserializers receive a lambda that returns gson, not a Gson instance, so
        // they read the gson property only when they deserialize.
        return super.createGson()
            .registerTypeAdapter(WidgetData::class.java, WidgetDataDeserializer { gson })
            .registerTypeAdapter(ErrorBean::class.java, PasswordErrorLogDeserializer())
            .registerTypeAdapter(Widget::class.java, WidgetDeserializer { gson })
    }
}
