/*
 * Turns incoming push payloads into stored notifications and in-app message updates, and forwards
 * refreshed push tokens to a use case. onMessageReceived drops everything while no user is logged
 * in. Otherwise it reads the type_id, type, title, body and deeplink entries of the data map and
 * dispatches on the type string. Each handled type stores a notification through the injected
 * repository, with a link built by a module formatter or taken from the payload. Chat-style types
 * also add a MessageBean to the admin channel provider, post a NewMessageEvent on the UI thread
 * and reset the app icon badge count.
 */
package com.elberex.services

import com.elberex.attestation.deeplinks.AttestationFormatter
import com.elberex.attestation.deeplinks.AttestationFormatterArguments
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.data.message.MessageBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEventBus
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.parser.Url
import com.elberex.core.providers.IsNewNewsFeedCounterProvider
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.core.services.AppIconBadgeManager
import com.elberex.core.services.ServiceMessageHandler
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.message_chat.deeplinks.MessagesFormatter
import com.elberex.message_chat.deeplinks.MessagesFormatterArguments
import com.elberex.message_chat.service.NewMessageEvent
import com.elberex.mobileservice.api.SendPushTokenUseCase
import com.elberex.parser.MainLinkMapper
import com.elberex.profile.deeplinks.ProfileFormatter
import com.elberex.profile.deeplinks.ProfileFormatterArguments
import com.elberex.profile.deeplinks.ProfilePage

/**
 * The notification repository is the only constructor dependency; every other collaborator is
 * pulled from the application assembly.
 */
class ServiceMessageHandlerImpl(
    private val notificationRepository: NotificationRepository,
) : ServiceMessageHandler {

    /**
     * Lazy delegates like this one resolve their instance on first access, not when the handler is
     * built.
     */
    private val counterManager: AppIconBadgeManager by lazy {
        BaseApp
            .getApplication()
            .getAssembly()
            .getInstance(AppIconBadgeManager::class.java)
    }

    private val adminChannelProvider: MessagesProvider by lazy {
        BaseApp
            .getApplication()
            .getAssembly()
            .getInstance(MessagesProvider::class.java)
    }

    private val appEventBus: AppEventBus by lazy {
        BaseApp
            .getApplication()
            .getAssembly()
            .getInstance(AppEventBus::class.java)
    }

    /**
     * Unlike the lazy fields, this and userStorage are resolved in the constructor, so the
     * assembly must already supply them when the handler is created.
     */
    private val isNewNewsFeedCounterProvider: IsNewNewsFeedCounterProvider =
        BaseApp
            .getApplication()
            .getAssembly()
            .getInstance(IsNewNewsFeedCounterProvider::class.java)

    private val userStorage: UserStorage =
        BaseApp
            .getApplication()
            .getAssembly()
            .getInstance(UserStorage::class.java)

    private val configurationManager: ConfigurationManager by lazy {
        BaseApp
            .getApplication()
            .getAssembly()
            .getInstance(ConfigurationManager::class.java)
    }

    private val sendPushTokenUseCase: SendPushTokenUseCase by lazy {
        BaseApp
            .getApplication()
            .getAssembly()
            .getInstance(SendPushTokenUseCase::class.java)
    }

    private val mainLinkMapper = MainLinkMapper()

    /**
     * The token is passed through unchanged, via the imported invoke operator on the use case.
     */
    override fun onTokenUpdate(token: String) {
        sendPushTokenUseCase(SendPushTokenUseCase.Arguments(token))
    }

    override fun onMessageReceived(sentTime: Long, data: Map<String, String>) {
        // A payload that arrives while logged out is discarded, not queued, so nothing is stored
        // for it later.
        if (!userStorage.isLoggedIn()) return

        // A missing or non-numeric type_id gives null, for example "abc", and every branch below
        // requires it, so such payloads have no effect.
        val messageTypeId = data["type_id"]?.toIntOrNull()
        val messageType = data["type"]
        // Missing title or body become empty strings, so notifications never receive null text.
        val content = data["title"] ?: ""
        val text = data["body"] ?: ""
        val deeplink = data["deeplink"]

        // A missing or unrecognised type matches no branch and the payload is ignored.
        when (messageType) {
            TYPE_MESSAGE -> {
                // Without a configured "messages" module the whole message is dropped, since its
                // link and event both need the module id.
                val supportModuleConfiguration = configurationManager.getSupportModuleConfiguration("messages")
                if (supportModuleConfiguration != null) {
                    if (messageTypeId != null) {
                        notificationRepository.addNotification(
                            messageTypeId,
                            content,
                            text,
                            MessagesFormatter().format(
                                MessagesFormatterArguments(supportModuleConfiguration.id),
                            ),
                            DEFAULT_CHANNEL_ID,
                        )

                        // sentTime goes through integer division by 1000, so 12_345 becomes 12.
                        val message = MessageBean(messageTypeId, text, sentTime / 1000)
                        // The message is added before the unread count is read at the badge
                        // update, so the new message is included in that count.
                        adminChannelProvider.addObject(message)

                        appEventBus.fireEventOnUiThread(
                            NewMessageEvent(
                                supportModuleConfiguration.id,
                                message,
                            ),
                        )

                        counterManager.setCount(adminChannelProvider.getUnreadCount())
                    }
                }
            }
            TYPE_DEEPLINK -> {
                if (messageTypeId != null) {
                    if (deeplink != null) {
                        // The raw deeplink is first normalised by the mapper, and only the mapped
                        // form is parsed into path segments.
                        val url = Url(mainLinkMapper.map(deeplink))
                        // A mapped deeplink with fewer than two path segments gives null here, so
                        // no branch below matches and only the notification is stored.
                        val first = url.pathSegments.getOrNull(1)
                        // Only "messages" links get in-app handling; any other first segment falls
                        // through to storing the notification alone.
                        when (first) {
                            "messages" -> {
                                // Newlines become <br> only in this in-app copy; the stored
                                // notification keeps the original text.
                                val message = MessageBean(
                                    messageTypeId,
                                    text.replace("\n", "<br>"),
                                    sentTime / 1000,
                                )
                                // News feed items only bump the feed counter; other messages go to the admin channel
                                if (url.pathSegments.getOrNull(2) == "feed") {
                                    isNewNewsFeedCounterProvider.add(1)
                                } else {
                                    adminChannelProvider.addObject(message)
                                }
                                counterManager.setCount(adminChannelProvider.getUnreadCount() + isNewNewsFeedCounterProvider.get())
                                val supportModuleConfiguration = configurationManager.getSupportModuleConfiguration("messages")
                                if (supportModuleConfiguration != null) {
                                    // The event carries the message in both the feed and non-feed
                                    // cases, even though only the non-feed one went into the admin
                                    // channel.
                                    appEventBus.fireEventOnUiThread(
                                        NewMessageEvent(
                                            supportModuleConfiguration.id,
                                            message,
                                        ),
                                    )
                                }
                                counterManager.setCount(adminChannelProvider.getUnreadCount())
                            }
                        }
                    }
                    // This runs for every deeplink payload with a type id, even a null deeplink or
                    // one whose path matched nothing, and it stores the unmapped deeplink.
                    notificationRepository.addNotification(messageTypeId, content, text, deeplink, DEFAULT_CHANNEL_ID)
                }
            }
            TYPE_OPEN_QUESTION -> {
                // Evaluation results need the "evaluations" module; without it nothing is stored.
                val supportModuleConfiguration = configurationManager.getSupportModuleConfiguration("evaluations")
                if (supportModuleConfiguration != null) {
                    if (messageTypeId != null) {
                        notificationRepository.addNotification(
                            messageTypeId,
                            content,
                            text,
                            AttestationFormatter().format(
                                AttestationFormatterArguments(supportModuleConfiguration.id, testId = messageTypeId),
                            ),
                            DEFAULT_CHANNEL_ID,
                        )
                    }
                }
            }
            TYPE_PROFILE -> {
                // Profile status changes need the "dashboard" module, and their link always points
                // at the INFO page.
                val supportModuleConfiguration = configurationManager.getSupportModuleConfiguration("dashboard")
                if (supportModuleConfiguration != null) {
                    if (messageTypeId != null) {
                        notificationRepository.addNotification(
                            messageTypeId,
                            content,
                            text,
                            ProfileFormatter().format(
                                ProfileFormatterArguments(supportModuleConfiguration.id, ProfilePage.INFO),
                            ),
                            DEFAULT_CHANNEL_ID,
                        )
                    }
                }
            }

            TYPE_NEW_AWARD -> {
                if (messageTypeId != null) {
                    // The deeplink is stored as received, unmapped and possibly null.
                    notificationRepository.addNotification(messageTypeId, content, text, deeplink, DEFAULT_CHANNEL_ID)
                }
            }
            TYPE_LP_TEST_CHECKED -> {
                if (messageTypeId != null) {
                    // This shadows the payload deeplink with its mapped form; a null stays null.
                    val deeplink = if (deeplink != null) {
                        mainLinkMapper.map(deeplink)
                    } else {
                        null
                    }
                    notificationRepository.addNotification(messageTypeId, content, text, deeplink, DEFAULT_CHANNEL_ID)
                }
            }
        }
    }

    /**
     * The TYPE_ constants are compared with the payload's "type" value, and every notification
     * uses DEFAULT_CHANNEL_ID.
     */
    companion object {
        const val TYPE_DEEPLINK = "deeplink"
        const val TYPE_MESSAGE = "message"
        const val TYPE_OPEN_QUESTION = "evaluation_test_checked"
        const val TYPE_PROFILE = "personal_data_status_change"
        const val TYPE_LP_TEST_CHECKED = "learning_program_test_checked"
        const val TYPE_NEW_AWARD = "new_award_for_your_employee"
        private const val DEFAULT_CHANNEL_ID = "default_channel"
    }
}
