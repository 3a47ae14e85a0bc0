/*
 * Exchanges credentials or a refresh token for new access and refresh tokens over a lazily built
 * Retrofit client, and stores them in the caller's AuthStorage. loginIfNeeded sends login,
 * password and company id only when no access token is held, and saves the returned profile as a
 * User. refreshToken posts the stored refresh token. On success it also records whether the user
 * has blocking messages and, if so, fetches them, adds them to MessagesProvider and fires
 * ShowBlockingMessage. A reply carrying one of the listed auth error codes fires Logout on the UI
 * thread. Both methods call execute(), so they block the calling thread.
 */
package com.elberex.core.services.auth

import com.elberex.core.app.BaseApp
import com.elberex.core.data.message.MessageBean
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.utils.StringUtils
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import java.io.IOException
import java.sql.SQLException

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * As a singleton, it shares one lazily built Retrofit and MessagesProvider among all callers.
 */
@Singleton
class AuthInteractor @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val eventBus: AppEventBus,
    private val userStorage: UserStorage,
    private val blockingMessageDataStorage: BlockingMessageDataStorage
) {

    // Server error codes that mean the session is no longer valid
    private val AUTH_ERRORS = intArrayOf(
        1007,
        3000,
        3002,
        3006,
        3009
    )

    /**
     * Resolved from the application's assembly on first use rather than injected, and only the
     * blocking-message path touches it.
     */
    private val messagesProvider: MessagesProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(MessagesProvider::class.java)
    }

    /**
     * Built on the first call, with Gson mapping field names to lower_case_with_underscores and
     * the base URL taken from the String bound under the BaseUrl qualifier.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BaseApp.getApplication().assembly.getNamedInstance(String::class.java, BaseUrl::class.java))
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()
                )
            )
            .client(BaseApp.getApplication().assembly.getInstance(OkHttpClient::class.java))
            .build()
    }

    /**
     * Returns true only when the server accepted the token and the new tokens were stored; an
     * empty refresh token returns false without any request.
     */
    fun refreshToken(authStorage: AuthStorage): Boolean {
        if (StringUtils.isEmpty(authStorage.refreshToken))
            return false
        val ebari = retrofit.create(ElberexBaseAuthRetrofitInterface::class.java)
        val json = JsonObject()
        json.addProperty("refresh_token", authStorage.refreshToken)
        val refreshResponse = ebari.refreshToken(json).execute()
        if (refreshResponse.isSuccessful) {
            // Comparing with != false treats a null body or a null isError as an error too.
            if (refreshResponse.body()?.isError != false) {
                // Only a listed code fires Logout; any other error code just returns false and
                // leaves the stored tokens as they are.
                for (error in AUTH_ERRORS)
                    if (refreshResponse.body()?.error?.code == error) {
                        eventBus.fireEventOnUiThread(CoreEvents.Logout())
                        return false
                    }
                return false
            }
            // Both tokens are overwritten, so a success body without them sets the stored values
            // to null.
            authStorage.accessToken = refreshResponse.body()?.success?.access_token
            authStorage.refreshToken = refreshResponse.body()?.success?.refresh_token

            // A missing user_state or any value other than 1 counts as not blocked, which also
            // clears the stored flag on the next step.
            val hasBlocked =
                refreshResponse.body()?.success?.user_state?.hasBlockedMessages == 1


            blockingMessageDataStorage.setBlockingMessageFlag(hasBlocked)

            if (hasBlocked) {
                // Failures while fetching messages do not change the result, and the refresh still
                // returns true.
                val messagesResponse = ebari.getMessages("block").execute()
                if (messagesResponse.isSuccessful) {
                    if (messagesResponse.body()?.isError != false) {
                        // TODO: handle other errors
                    } else {
                        try {
                            val newMessagesList =
                                ArrayList<MessageBean>()
                            val responseMessages =
                                messagesResponse.body()?.success?.messages
                                    ?: emptyList()
                            for (message in responseMessages) {
                                newMessagesList.add(
                                    MessageBean(
                                        message
                                    )
                                )
                            }

                            // If addList throws a database exception, it is only printed and
                            // ShowBlockingMessage is not fired.
                            messagesProvider.addList(newMessagesList)

                            eventBus.fireEventOnUiThread(CoreEvents.ShowBlockingMessage())
                        } catch (e: android.database.SQLException) {
                            e.printStackTrace()
                        } catch (e: SQLException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return true
        } else {
            // Only 401 and 403 replies have their error body parsed. A body that is not JSON or
            // has no error.code yields null and matches no listed code.
            if (refreshResponse.code() == 401 || refreshResponse.code() == 403) {
                val errorCode = try {
                    GsonBuilder().create()
                        .fromJson(refreshResponse.errorBody()?.string(), JsonObject::class.java)
                        ?.getAsJsonObject("error")?.get("code")?.asInt
                } catch (e: Exception) {
                    null
                }
                for (error in AUTH_ERRORS)
                    if (errorCode == error) {
                        eventBus.fireEventOnUiThread(CoreEvents.Logout())
                        return false
                    }
            }
            return false
        }
    }

    /**
     * An IOException from execute() reaches the caller.
     */
    @Throws(IOException::class)
    fun loginIfNeeded(
        authStorage: AuthStorage,
        login: String?,
        password: String?,
        companyId: Int
    ): Boolean {
        // Returns false without a request when an access token is already stored, so false means
        // either already logged in or login failed.
        if (!StringUtils.isEmpty(authStorage.accessToken))
            return false
        val ebari = retrofit.create(ElberexBaseAuthRetrofitInterface::class.java)

        val json = JsonObject()
        json.addProperty("login", login)
        json.addProperty("pass", password)
        json.addProperty("company_id", companyId)
        val loginResponse = ebari.login(json).execute()

        if (loginResponse.isSuccessful) {
            // Unlike refreshToken, an error response here never fires Logout.
            if (loginResponse.body()?.isError == false){
                authStorage.accessToken = loginResponse.body()?.success?.access_token
                authStorage.refreshToken = loginResponse.body()?.success?.refresh_token

                // The profile is optional: without it, tokens are stored but no User is saved.
                // userType 1 maps to BOSS, and any other value maps to USER.
                loginResponse.body()?.success?.profile?.let {
                    val user = User(
                        it.id,
                        it.login,
                        it.firstname,
                        it.lastname,
                        it.email,
                        it.phone,
                        it.avatar,
                        it.groups,
                        if (it.userType == 1) User.Role.BOSS else User.Role.USER,
                        true,
                        it.allowSkipMaterial,
                        it.chief,
                        null,
                        null
                    )
                    userStorage.saveUser(user)
                }
                return true
            }
        }
        return false
    }

}
