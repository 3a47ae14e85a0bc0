/*
 * Sends profile, dashboard, favorites, downloads and settings actions to the AnalyticManager taken
 * from the application assembly. Each method forwards one fixed action name through sendAction.
 * Some names come from the public companion constants, and the rest are written inline in the
 * method. No method takes arguments, so each event carries only its name.
 */
package com.elberex.profile

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import javax.inject.Singleton

@Singleton
class ProfileAnalyticService {

    /**
     * Resolved once, when the service is created, so the assembly must already hold an
     * AnalyticManager by then.
     */
    private val tracker = BaseApp.application.assembly.getInstance(AnalyticManager::class.java)

    /**
     * The companion is named, so the constants are also reachable as
     * ProfileAnalyticService.ProfileAnalytic.NAME from other classes.
     */
    companion object ProfileAnalytic{
        const val START_FAVORITE_LIST_FROM_BTN = "favorite_page_btn"
        const val FAVORITE_DELETED = "favorite_delete_btn"
        const val FAVORITE_LIST_FROM_WIDGET = "dashboard_favorite_name_btn"
        const val FAVORITE_TRANSITION_FROM_WIDGET = "dashboard_favorite_material_btn"
        const val DOWNLOAD_LJ = "downloads_lj_download_btn"
        const val DELETE_LJ = "downloads_lj_delete_btn"
        const val DELETE_INFO_MATERIAL = "downloads_info_material_delete_btn"
        const val BIOMETRIC_ENABLE = "settings_biometric_login_enabled"
        const val BIOMETRIC_DISABLE = "settings_biometric_login_disabled"
        const val SETTINGS_CHANGE_LANGUAGE_INTERFACE = "settings_change_language_interface"
        const val SETTINGS_CHANGE_LANGUAGE_CONTENT = "settings_change_language_content"
        const val BANNER_VIEW = "dashboard_banner_view_btn"
        const val BANNER_BTN= "dashboard_banner_view"
    }

    /**
     * Download events are split by button: first download, resume, update and retry each send
     * their own action.
     */
    fun sendStartDownloadProgramEvent() {
        tracker.sendAction(ProfileAnalytic.DOWNLOAD_LJ)
    }

    /**
     * This and the next three methods use inline names that have no constant in the companion.
     */
    fun sendImmediatlyDownloadProgramEvent() {
        tracker.sendAction("downloads_download_first_btn")
    }

    fun sendResumeDownloadEvent() {
        tracker.sendAction("downloads_resume_btn")
    }

    fun sendUpdateDownloadEvent() {
        tracker.sendAction("downloads_update_btn")
    }

    fun sendTryAgainDownloadEvent() {
        tracker.sendAction("download_error_try_again_btn")
    }

    fun sendDeleteProgramEvent() {
        tracker.sendAction(ProfileAnalytic.DELETE_LJ)
    }

    fun sendDeleteInfoMaterialEvent() {
        tracker.sendAction(ProfileAnalytic.DELETE_INFO_MATERIAL)
    }

    /**
     * Enabling and disabling biometrics are separate actions rather than one action with a value.
     */
    fun sendBiometricEnableEvent() {
        tracker.sendAction(ProfileAnalytic.BIOMETRIC_ENABLE)
    }

    fun sendBiometricDisableEvent() {
        tracker.sendAction(ProfileAnalytic.BIOMETRIC_DISABLE)
    }

    fun sendDeleteFromFavoriteEvent() {
        tracker.sendAction(ProfileAnalytic.FAVORITE_DELETED)
    }

    fun sendStartFavoriteMaterialFromWidgetEvent() {
        tracker.sendAction(ProfileAnalytic.FAVORITE_TRANSITION_FROM_WIDGET)
    }

    fun sendStartFavoriteListFromWidgetNameEvent() {
        tracker.sendAction(ProfileAnalytic.FAVORITE_LIST_FROM_WIDGET)
    }

    fun sendStartFavoriteScreenFromProfileBtnEvent() {
        tracker.sendAction(ProfileAnalytic.START_FAVORITE_LIST_FROM_BTN)
    }

    fun sendSettingsChangeLanguageInterfaceEvent() {
        tracker.sendAction(ProfileAnalytic.SETTINGS_CHANGE_LANGUAGE_INTERFACE)
    }

    fun sendSettingsChangeLanguageContentEvent() {
        tracker.sendAction(ProfileAnalytic.SETTINGS_CHANGE_LANGUAGE_CONTENT)
    }

    /**
     * The four dashboard widget events below also use inline names.
     */
    fun sendProgramOpenEvent() {
        tracker.sendAction("dashboard_lj_view_btn")
    }

    fun sendTrackOpenEvent() {
        tracker.sendAction("dashboard_lj_trajectory_btn")
    }

    fun sendDeadlineOpenEvent() {
        tracker.sendAction("dashboard_with_the_data_of_passage_material_btn")
    }

    fun sendMonthFocusOpenEvent() {
        tracker.sendAction("dashboard_focus_widget_material_btn")
    }

    /**
     * Sends BANNER_VIEW, while sendOnBannerBtnClickEvent sends BANNER_BTN.
     */
    fun sendOnBannerClickEvent() {
        tracker.sendAction(ProfileAnalytic.BANNER_VIEW)
    }

    fun sendOnBannerBtnClickEvent() {
        tracker.sendAction(ProfileAnalytic.BANNER_BTN)
    }
}
