/*
 * Implements MobileService on Google Play services. Location and performance objects are created
 * lazily on first use. The token is sent through a Retrofit instance taken from the app assembly.
 */
package com.elberex.mobileservice.gms

import android.content.Context
import android.os.Build
import com.elberex.core.app.BaseApp
import com.elberex.core.services.CodeException
import com.elberex.core.services.analytics.AnalyticTracker
import com.elberex.core.services.analytics.Attribute
import com.elberex.core.services.analytics.PerformanceTracker
import com.elberex.core.services.geolocation.LocationService
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.utils.json
import com.elberex.mobileservice.api.MobileService
import com.elberex.mobileservice.api.PushTokenNetworkApi
import com.elberex.mobileservice.gms.location.GmsGeoLocationService
import com.elberex.mobileservice.gms.performance.FirebasePerformanceTracker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Google Play services: fused location, Firebase performance monitoring and the FCM push token.
 * Firebase's analytics and messaging SDKs are not part of this build: analytics actions stay in
 * the app's log (AnalyticManager), and only a token handed in is sent.
 */
class GoogleMobileService(private val context: Context) : MobileService {

    /**
     * Accepts every action and does nothing with it.
     */
    override val tracker: AnalyticTracker = object : AnalyticTracker {
        override fun sendAction(name: String, vararg attributes: Attribute) {}
    }

    override val locationService: LocationService by lazy { GmsGeoLocationService(context) }

    /** One tracker, so that a metric's stop finds its start. */
    override val performanceTracker: PerformanceTracker by lazy { FirebasePerformanceTracker() }

    /** Play services start themselves. */
    override fun initialize() {}

    /**
     * Any result other than SUCCESS, such as an outdated install, counts as unavailable.
     */
    override fun isAvailable(): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    /** Without a [token] nothing is sent (the current one would come from Firebase messaging). */
    override suspend fun sendPushToken(token: String?) {
        // A null token ends the call without a request.
        val actualToken = token ?: return
        // Builds the JSON token body. A release without a dot gets ".0": "14" becomes "14.0",
        // while "13.1" is unchanged.
        val body = json {
            "token" to actualToken
            "service" to "google"
            "os" to "android"
            "version" to Build.VERSION.RELEASE.let { if (!it.contains(".")) "$it.0" else it }
        }
        // Builds a new Retrofit and a new api on every call. An error in the response body throws
        // CodeException with the server's code and message, and transport failures from Retrofit
        // propagate as they are.
        BaseApp.getApplication().assembly.getInstance(NetworkApiFactory::class.java)
            .getRetrofit().build().create(PushTokenNetworkApi::class.java)
            .sendToken(body).error?.let { throw CodeException(it.code, it.message) }
    }
}
