/*
 * Gives the login screens their data operations: the configuration fetch, keeping and clearing a
 * session, the OAuth2 exchange and the verification load. Dependencies come from the application
 * assembly on every access, while the network service is built once, lazily. Presenters call
 * saveSession and then loadVerification, and call clearLoginData if that load fails.
 */
package com.elberex.authorization.screens.login

import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.CodeException
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.screens.types.base.interactor.Interactor
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The data side of the login screens: the company configuration, the session and what the user
 * still has to verify after logging in.
 */
open class CommonLoginInteractor : Interactor() {
    /**
     * Looked up on each access, never cached, so every call gets the assembly's current instance.
     */
    protected val assembly get() = BaseApp.getApplication().assembly
    protected val authStorage: AuthStorage get() = assembly.getInstance(AuthStorage::class.java)
    protected val userStorage: UserStorage get() = assembly.getInstance(UserStorage::class.java)

    /**
     * With the SupervisorJob, one failed OAuth2 request does not cancel the scope for later
     * requests.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Built on first use from the shared Retrofit factory, then kept for the life of this
     * interactor.
     */
    protected val api: AuthRetrofitInteractorService by lazy {
        assembly.getInstance(NetworkApiFactory::class.java).getRetrofit().build()
            .create(AuthRetrofitInteractorService::class.java)
    }

    /** Loads and stores the configuration of the app's company. */
    suspend fun fetchConfiguration(): ConfigurationBean =
        assembly.getInstance(ConfigurationManager::class.java).fetch(assembly.getInstance(CompanyIdProvider::class.java).get())

    /** Ends the session kept so far (its tokens and the cached user). */
    fun clearLoginData() {
        // Clears both tokens and the cached user, so nothing of an earlier login stays.
        authStorage.accessToken = null
        authStorage.refreshToken = null
        userStorage.clearUserCache()
    }

    /** Keeps the session of [bean] and its user, logged in by [authType]. */
    fun saveSession(bean: LoginRequestBean, authType: String) {
        // Tokens are stored even when null, replacing the old ones; a user is saved only when the
        // response carries a profile.
        authStorage.accessToken = bean.accessToken
        authStorage.refreshToken = bean.refreshToken
        bean.profile?.let {
            // A userType of 1 maps to BOSS; any other value, say 0 or 2, maps to USER.
            userStorage.saveUser(
                User(
                    it.id, it.login, it.firstname, it.lastname, it.email, it.phone, it.avatar, it.groups,
                    if (it.userType == 1) User.Role.BOSS else User.Role.USER,
                    true, it.allowSkipMaterial, it.chief
                ),
                authType = authType
            )
        }
    }

    /**
     * Exchanges the result of an OAuth2 provider's login ([params]: the redirect's parameters and
     * the provider's "id") for a session, on a background thread.
     */
    fun oAuth2Request(params: Map<String, Any>, emitter: MainThreadEmitBuilder.Emitter<LoginRequestBean>) {
        // emitStart runs on the caller's thread before the launch; success or error is reported
        // later from the IO coroutine.
        emitter.emitStart()
        scope.launch {
            try {
                // Every value is sent as a string: a numeric id 5 becomes "5" in the JSON body.
                val body = JsonObject().apply { params.forEach { (key, value) -> addProperty(key, value.toString()) } }
                val response = api.oAuth2(body)
                // A body that carries an error becomes a CodeException and lands in the catch, so
                // the emitter sees it the same way as a network failure.
                response.error?.let { throw CodeException(it.code, it.message) }
                emitter.emitSuccess(response.success)
            } catch (e: Throwable) {
                // Catching Throwable sends every failure, parsing included, to the emitter rather
                // than to the scope.
                emitter.emitError(e)
            }
        }
    }

    /** Asks the server what the logged-in user still has to verify, and keeps it. */
    suspend fun loadVerification() {
        // Runs on the caller's dispatcher; onLoggedIn calls it inside Dispatchers.IO.
        val response = api.verification()
        response.error?.let { throw CodeException(it.code, it.message) }
        val dto = response.success
        // A missing body or missing lists are stored as empty lists, so the storage always gets
        // three lists.
        assembly.getInstance(UserVerificationStorage::class.java)
            .save(dto?.screens.orEmpty(), dto?.fields.orEmpty(), dto?.groups.orEmpty())
    }
}
