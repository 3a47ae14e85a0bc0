/*
 * An application for tests that starts a StubServer before the app's own startup and binds the
 * app's base URL to that server. Static caches left by the previous test are cleared first, and
 * the server is stopped on termination.
 */
package com.elberex

import androidx.core.content.FileProvider
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.downloadable.DownloadService
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.stubserver.StubServer
import java.io.File
import javax.inject.Singleton

/**
 * The tests' application: the app itself, over the server stand-in seeded from the example data
 * and started on a free loopback port.
 */
class TestApp : ElberexApp() {
    /**
     * Port 0 lets the system pick a free port; log messages go to a lambda that ignores them.
     */
    val server = StubServer(File("stubs/server/example-data.json"), port = 0, log = {})

    override fun onCreate() {
        // FileProvider caches each authority's roots statically, past the previous test's data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // So does the download service its queue, which writes to the previous test's files.
        DownloadService::class.java.getDeclaredField("binder").apply { isAccessible = true }.set(null, null)
        // start returns the server's address, which the container below needs.
        val url = server.start()
        super.onCreate()
        // Added after the app's own setup, this container provides the stub server's v1 path as
        // the single base URL.
        assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            @Singleton
            @BaseUrl
            fun provideBaseUrl(): String = "$url/v1/"
        })
    }

    override fun onTerminate() {
        server.stop()
        super.onTerminate()
    }
}
