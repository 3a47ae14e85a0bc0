/*
 * Backs the profile settings screen with user data, avatar upload, download-size totals, account
 * biometric settings and device preferences. Dependencies come partly from the constructor and
 * partly from the application assembly. The account manager and programs provider are looked up at
 * construction, while configuration and notification lookups wait until first use. Uploading an
 * avatar and storing it are separate steps: updateAvatar only sends the image, and the caller must
 * then pass the server's avatar to saveNewUserAvatar to rewrite the stored user.
 */
package com.elberex.profile.screens.profile_settings

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.online
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserAccount
import com.elberex.core.data.user.UserAccountManager
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.NotificationPermissionProvider
import com.elberex.core.services.StartupContentLoadService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.download.DownloadableUtils
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.learningprograms.data.db.providers.LearningProgramsProvider
import com.elberex.profile.data.requests.ChangeProfileResponse
import com.elberex.profile.services.ProfileApiService
import com.elberex.profile.utils.IProfileInteractorContextService
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ProfileSettingsInteractor @Inject constructor(
        private val storage: UserStorage,
        private val contextService: IProfileInteractorContextService,
        private val profileApi: ProfileApiService,
        private val userStorage: UserStorage,
        private val keyValueStore: KeyValueStore,
        private val startupContentLoadService: StartupContentLoadService
) : Interactor() {

    private val accountManager: UserAccountManager =
            BaseApp.getApplication().assembly.getInstance(UserAccountManager::class.java)

    private val learningProgramsProvider: LearningProgramsProvider =
            BaseApp.getApplication().assembly.getInstance(LearningProgramsProvider::class.java)

    /**
     * Resolved on first access, so building the interactor does not need the configuration to be
     * registered yet.
     */
    private val configurationManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    private val notificationPermissionProvider: NotificationPermissionProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(NotificationPermissionProvider::class.java)
    }

    fun isOnline(): Boolean {
        return contextService.isOnline()
    }

    fun getUserAvatar(): String? {
        return storage.user.avatar?.url
    }

    /**
     * The presenter treats the emitted string as a local file path and opens it in the cropper.
     */
    fun getAvatar(url: String?): Single<String> {
        return contextService.loadFile(url)
                .online()
    }

    /**
     * Emits the stored user at once, then the server's version, then completes, so subscribers
     * receive one or two values. A failed request yields a null result, so the stream completes
     * after the stored value and the error is not passed to onError.
     */
    fun getUserInfo(): Observable<UserInfo> {
        return Observable.create { observableOnSubscribe: ObservableEmitter<UserInfo> ->
            val user = storage.user
            // The name is built as last name, a space, then first name; for example, last name
            // "Smith" and first name "Jo" give "Smith Jo".
            observableOnSubscribe.onNext(UserInfo(Image(user.avatar), user.lastName + " " + user.firstName, user.login))
            profileApi.getUserInfo()
                    .map { profileResponse ->
                        profileResponse.success.let { bean ->
                            UserInfo(Image(bean.avatar),
                                    bean.lastname + " " + bean.firstname,
                                    bean.login)
                        }
                    }
                    .observeOn(Schedulers.io())
                    .subscribe { result, _ ->
                        result?.let { observableOnSubscribe.onNext(it) }
                        // Called after both success and failure so the stream always ends once the
                        // request finishes.
                        observableOnSubscribe.onComplete()
                    }
        }
    }

    // Sums the sizes of unique files (by url) of the first downloaded quality of each program.
    fun getDownloadSize(): Single<Long> {
        // Runs synchronously on whatever thread subscribes, since no scheduler is set here.
        return Single.create<Long> { observableOnSubscribe: SingleEmitter<Long> ->
            val map = mutableMapOf<String, Downloadable>()
            val lpList = learningProgramsProvider.downloadList
            lpList.mapNotNull {
                // The downloadable is recalculated before it is read, and programs whose
                // downloadable is null are dropped.
                it.recalculateDownloadable()
                it.downloadable
            }
                    .forEach { dList ->
                        var downloadLP: Downloadable? = null
                        // Qualities are checked in order, and only the first downloaded one
                        // counts, so a program with two downloaded qualities adds only one of
                        // them.
                        for (q in dList.qualities) {
                            val isDownloaded = contextService.isDownloaded(dList.getForQuality(q))
                            if (isDownloaded) {
                                downloadLP = dList.getForQuality(q)
                                break
                            }
                        }
                        // A program with no downloaded quality adds nothing to the total.
                        if (downloadLP == null) return@forEach

                        val childDownloadables = DownloadableUtils.collectDownloadables(downloadLP)

                        // Children without a url are skipped. Keying by url counts a shared file
                        // once: A with u1 (10) and u2 (20) plus B with u2 (20) and u3 (5) gives
                        // 35, not 55.
                        val converted = childDownloadables.map { downloadable ->
                            downloadable.url?.let { it to downloadable }
                        }.filterNotNull()
                        map.putAll(converted.toMap())
                    }
            // An empty download list gives 0.
            var totalSize = 0L
            map.values.forEach { totalSize += it.size }
            observableOnSubscribe.onSuccess(totalSize)
        }
    }

    fun updateAvatar(path: String): Single<ChangeProfileResponse> {
        // Base64 conversion runs on the calling thread when this method is called; subscribeOn
        // affects only the request.
        val photo = contextService.convertImageToBase64(path)
        return profileApi.changeProfile(null, photo)
                .subscribeOn(Schedulers.io())
    }

    fun updateDrawer() {
        contextService.updateNavigationDrawer()
    }

    /**
     * Copies every field of the stored user except the avatar; a null apiFile is stored as
     * ApiFile("", 0) rather than null.
     */
    fun saveNewUserAvatar(apiFile: ApiFile?) {
        userStorage.user.let {
            userStorage.saveUser(User(
                    it.id,
                    it.login,
                    it.firstName,
                    it.lastName,
                    it.email,
                    it.phone,
                    apiFile ?: ApiFile("", 0),
                    it.groups,
                    it.role,
                    it.isEmailVerified,
                    it.allowSkipMaterials,
                    it.chief
            ))
        }
    }

    fun getLastAccount(): UserAccount {
        return accountManager.lastAccount
    }

    /**
     * Re-saves the last account with its id, login, password and checkbox unchanged, replacing
     * only the biometric flag; null is saved as is.
     */
    fun setUserAccountBiometricUsage(usage: Boolean?) {
        getLastAccount().let { account ->
            accountManager.saveAccount(
                    account.id,
                    account.login,
                    account.password,
                    account.isSavePasswordCheckBox,
                    usage
            )
        }
    }

    /**
     * True only when the permission is granted and notifications are enabled.
     */
    fun getSystemNotificationPermissionValue(): Boolean {
        return notificationPermissionProvider.isNotificationPermissionGranted() &&
                notificationPermissionProvider.areNotificationEnabled()
    }

    fun isLoginPassEnabled(): Boolean {
        // Login and password sign-in counts as available when the configuration has an auth entry
        // of type "login".
        return configurationManager.configuration.getAuthByType("login") != null
    }

    fun setHapticsEnabled(selected: Boolean) {
        // Shares the "haptics" key with isHapticsEnabled.
        keyValueStore.setBoolean("haptics", selected)
    }

    fun isHapticsEnabled(): Boolean {
        return keyValueStore.getBoolean("haptics")
    }
}
