/*
 * Groups the event types that are fired through the app event bus as nested classes of CoreEvents.
 * Most carry no data, so the type itself is the signal. A few carry extra data: a deeplink, a
 * phone state, a module id or an error log.
 */
package com.elberex.core.events

class CoreEvents {

    class Logout : AppEvent {
        var deeplink: String? = null
        var isUserAction: Boolean = false
            private set

        /**
         * Logout can be built with no argument, with a flag or with a deeplink. isUserAction is
         * set only by the Boolean constructor, and deeplink only by the String one.
         */
        constructor()
        constructor(isUserAction: Boolean) {
            this.isUserAction = isUserAction
        }

        constructor(deeplink: String) : super() {
            this.deeplink = deeplink
        }
    }

    class ToAnotherCompany(
        val deeplink: String,
        val isExternalLink: Boolean
    ) : AppEvent()

    class Login : AppEvent()

    class Maintenance : AppEvent()

    class DataDrop: AppEvent()

    class LocaleChanged : AppEvent()

    class ApplicationOpened : AppEvent()

    class ApplicationResumed : AppEvent()

    class ApplicationClosed : AppEvent()

    class UpdateDrawer : AppEvent()

    class ShowBlockingMessage : AppEvent()

    class RestartNeededWithDialog : AppEvent()

    class RestartNeeded : AppEvent()

    class ManagerAccessDenied : AppEvent()

    class UserIsNotManager : AppEvent()

    class ManagerDoesNotHaveInferior : AppEvent()

    class CompanyDisabled : AppEvent()

    class OutOfMemory : AppEvent()

    class IsRemoveOrder : AppEvent()

    class NeedUpdate : AppEvent()

    /**
     * SyncError and SyncSuccess extend SyncDone, so a listener that checks for SyncDone receives
     * both.
     */
    open class SyncDone : AppEvent()

    class SyncError : SyncDone()

    class SyncSuccess : SyncDone()

    open class IsNewChanged(
        moduleId: Int?
    ) : AppEvent() {
        /**
         * A null module id becomes -1, so readers never see null.
         */
        val moduleId: Int = moduleId ?: -1
    }

    class AccessCodeNeeded(val errorLog: Any) : AppEvent()

    class AccessCodeSkip : AppEvent()

    class AccessCodeEntered : AppEvent()

    class AccessCodeScreenExit : AppEvent()
    
    class ProfileChanged: AppEvent()
    
    class PhoneStateChangedEvent(val state: State) : AppEvent() {
        enum class State { IDLE, RINGING }
    }

    class AuthAccessBlockedByIpEvent : AppEvent()

    class NeedUpdateApplication : AppEvent()

    class FinishUpdateApplication : AppEvent()

}
