/*
 * Drives the profile settings screen. Each time the screen is shown, it fills the view from the
 * interactor with user info and with notification, biometric, haptics and language settings. View
 * clicks become interactor calls or router navigation. Changing the avatar runs as a chain:
 * onEditClick or a picked image opens the cropper with this presenter as its callback, then
 * onCropped uploads the crop, saves the returned avatar, updates the drawer and goes back.
 * Subscriptions are registered through addDisposable so they can be released with the presenter.
 */
package com.elberex.profile.screens.profile_settings

import com.elberex.core.showMessage
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.mediapicker.MediaPicker
import com.elberex.core.screens.cropper_screen.CropperScreenCallback
import com.elberex.core.services.BiometricCheckerService
import com.elberex.core.services.LocaleInteractor
import com.elberex.profile.ProfileAnalyticService
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.profile.data.requests.ChangeProfileResponse
import com.elberex.profile.utils.OnTransferUri
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.core.app.BaseApp
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ProfileSettingsPresenter @Inject constructor(
        private val mainThread: Scheduler,
        @IsTablet private val isTablet: Boolean,
        private val localeInteractor: LocaleInteractor
) : Presenter<ProfileAndroidRouter, ProfileSettingsView, ProfileSettingsInteractor, ScreenArguments>(),
        OnTransferUri, CropperScreenCallback {

    private val biometricCheckerService: BiometricCheckerService =
            BaseApp.getApplication().assembly.getInstance(BiometricCheckerService::class.java)

    private val analyticService: ProfileAnalyticService =
            BaseApp.getApplication().assembly.getInstance(ProfileAnalyticService::class.java)

    fun isTablet(): Boolean {
        return isTablet
    }

    override fun onCropped(path: String) {
        addDisposable(interactor.updateAvatar(path)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    addDisposable(it)
                    // Progress is shown on subscribe, and doFinally hides it after success, error
                    // or disposal.
                    view.fadeInProgress()
                }
                .doFinally { view.fadeOutProgress() }
                .subscribe { it, throwable ->
                    if (throwable == null) {
                        // Orientation is unlocked only on phones.
                        if (!isTablet) {
                            view.unlockOrientation()
                        }
                        // Expects success to be a ChangeProfileResponse.Profile; any other type
                        // makes the cast throw inside the subscriber.
                        interactor.saveNewUserAvatar((it.success as ChangeProfileResponse.Profile).profile.avatar)
                        interactor.updateDrawer()
                        router.back()
                        view.showAvatarWasChangedToast()
                    } else view.showMessage(CommonMessage.error(throwable))
                })
    }

    override fun showed() {
        // The notification state is set before super.showed(), and the other settings after it;
        // the state is re-read on every show.
        view.setNotificationBtnState(interactor.getSystemNotificationPermissionValue())
        super.showed()
        refresh()

        val lastAccount = interactor.getLastAccount()
        if (interactor.isLoginPassEnabled())
            view.showChangePasswordButton()
        else
            view.hideChangePasswordButton()

        if (biometricCheckerService.isBiometricSupported()) {
            view.showBiometricSetting()
            // A null flag is shown as enabled; only an explicit false shows the switch off.
            view.setBiometricBtnState(lastAccount.useBiometricAuth ?: true)
        } else {
            view.hideBiometricSetting()
        }

        view.setHapticsBtnState(interactor.isHapticsEnabled())

        view.setInterfaceLanguage(localeInteractor.getInterfaceLanguage())

        // The content-language row appears only when there is more than one content locale; with
        // zero or one it is hidden.
        if (localeInteractor.getContentLocales().size > 1) {
            view.showChangeContentLangButton()
            view.setContentLanguage(localeInteractor.getContentLanguage())
        } else {
            view.hideChangeContentLangButton()
        }
    }

    /**
     * Because getUserInfo can emit twice, the view is filled first from the stored user and then
     * again from the server.
     */
    private fun refresh() {
        addDisposable(interactor.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.setAvatar(it.avatar)
                    view.setName(it.name)
                    view.setLogin(it.login)
                }, { view.showMessage(CommonMessage.error(it)) }))
    }

    fun onAvatarClick() {
        // Checked before showing the alert, so offline users get the network error instead.
        if (interactor.isOnline())
            view.showChangeAvatarAlert(interactor.getUserAvatar())
        else
            view.showNetworkError()
    }

    fun onEditClick() {
        // Uses the injected mainThread scheduler, not AndroidSchedulers directly. The current
        // avatar url may be null when the user has none.
        addDisposable(interactor.getAvatar(interactor.getUserAvatar())
                .observeOn(mainThread)
                .doOnSubscribe {
                    addDisposable(it)
                    view.fadeInProgress()
                }
                .doFinally { view.fadeOutProgress() }
                .subscribe { t1: String?, t2: Throwable? ->
                    t2?.let {
                        view.showMessage(CommonMessage.error(it))
                        it.printStackTrace()
                    }
                    t1?.let { path ->
                        router.startCropperScreen("file://$path", this)
                    }
                })
    }

    fun onEditPasswordClick() {
        if (interactor.isOnline())
            router.startEditPasswordScreen()
        else
            view.showNetworkError()
    }

    /** The picker's pictures: the first one goes to the cropper. */
    fun onImagePicked(media: List<MediaPicker.Media>) = onTransfer(media.firstOrNull()?.location)

    /**
     * Null or empty paths are ignored.
     */
    override fun onTransfer(path: String?) {
        if (!path.isNullOrEmpty())
            router.startCropperScreen(convertPathToContent(path),
                    this)
    }

    fun onDownloadsClick() {
        // Does nothing on tablets.
        if (!isTablet)
            router.startDownloadsScreen()
    }

    fun onBiometricSettingClick() {
        // Only an explicit false counts as disabled. Enabling saves null, which showed() reads as
        // enabled. Otherwise a dialog asks first, and onDisableBiometricAuth performs the change.
        if (interactor.getLastAccount().useBiometricAuth == false) {
            analyticService.sendBiometricEnableEvent()
            interactor.setUserAccountBiometricUsage(null)
            view.showBiometricEnabledMessage()
            view.setBiometricBtnState(true)
        } else {
            view.showDisableBiometricDialog()
        }
    }

    fun onNotificationSettingClick(value: Boolean) {
        // The switch is set back to the opposite of value, its previous state, and a dialog leads
        // to settings; the real state changes only there and is read again on the next showed().
        if (!value) {
            view.setNotificationBtnState(true)
            view.showDialogToNotificationSettings()
        } else {
            view.setNotificationBtnState(false)
            view.showDialogToNotificationSettings()
        }
    }

    fun onDisableBiometricAuth() {
        analyticService.sendBiometricDisableEvent()
        interactor.setUserAccountBiometricUsage(false)
        view.setBiometricBtnState(false)
    }

    private fun convertPathToContent(path: String): String {
        return if (path.startsWith("/")) "file://" + path else path
    }

    fun onHapticsSettingClick(selected: Boolean) {
        // Saved at once, without any view update.
        interactor.setHapticsEnabled(selected)
    }

    fun onSelectInterfaceLangClick() {
        router.navigate(ProfileAndroidRouter.toChangeInterfaceLocaleScreen())
    }

    fun onSelectContentLangClick() {
        router.navigate(ProfileAndroidRouter.toChangeContentLocaleScreen())
    }

    fun toNotificationSystemSettings(packageName: String, uid: Int) {
        router.toNotificationSystemSettings(packageName, uid)
    }
}
