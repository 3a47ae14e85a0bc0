/*
 * Puts Huawei services behind the common mobile service interface. initialize sets up the
 * AppGallery Connect instance from a bundled config and enables analytics and crash collection.
 * isAvailable reduces the Huawei availability status to a boolean. sendPushToken reads the app id
 * from the initialized instance, so it relies on initialize having run. The analytics tracker,
 * performance tracker and location service are created anew on each property read.
 */
package com.elberex.mobileservice.hms

import android.content.Context
import com.elberex.core.services.analytics.PerformanceTracker
import com.elberex.mobileservice.api.MobileService
import com.elberex.mobileservice.hms.analytic.HiAnalyticTracker
import com.elberex.mobileservice.hms.location.HmsGeoLocationService
import com.elberex.mobileservice.stub.StubPerformanceTracker
import com.huawei.agconnect.AGConnectInstance
import com.huawei.agconnect.AGConnectOptionsBuilder
import com.huawei.agconnect.crash.AGConnectCrash
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsTools
import com.huawei.hms.api.HuaweiApiAvailability

/**
 * Класс реализует интерфейс [MobileService], предоставляет реализацию методов для работы с сервисами Huawei.
 */
class HuaweiMobileService(
    val context: Context,
) : MobileService {
    // Статусы, при которых сервисы Huawei считаются доступными.
    private val availableStatuses = arrayOf(
        0,
        9004,
        2,
    )
    private val pushApiService: HuaweiApiService = HuaweiApiService()

    override val tracker: HiAnalyticTracker
        get() = HiAnalyticTracker()

    override val locationService: HmsGeoLocationService
        get() = HmsGeoLocationService(context)

    override fun initialize() {
        // A missing or unreadable config asset gives null here instead of an exception.
        val config = try {
            context.assets.open("agconnect-services.json")
        } catch (e: Throwable) {
            null
        }

        val buildr = AGConnectOptionsBuilder().setInputStream(config)
        AGConnectInstance.initialize(context, buildr)

        HiAnalyticsTools.enableLog()
        HiAnalytics.getInstance(context).setAnalyticsEnabled(true)

        AGConnectCrash.getInstance().enableCrashCollection(true)
    }

    override fun isAvailable(): Boolean {
        val status = HuaweiApiAvailability
            .getInstance()
            .isHuaweiMobileNoticeAvailable(context)
        // True only when the status is one of the listed values.
        return availableStatuses.contains(status)
    }

    override val performanceTracker: PerformanceTracker
        get() = StubPerformanceTracker()

    override suspend fun sendPushToken(token: String?) {
        // Without an app id in the configuration, the method returns before any token is fetched
        // or sent.
        val appId = AGConnectInstance.getInstance().options.getString("client/app_id")
            ?: return

        // A passed token is used as is. Otherwise one is fetched for the app id, and if none comes
        // back nothing is sent.
        val actualToken = token ?: HmsInstanceId
            .getInstance(context)
            .getToken(appId, "HCM") ?: return
        pushApiService.sendToken(appId, actualToken)
    }
}
