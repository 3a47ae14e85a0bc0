/*
 * Builds objects through Assembly from the providers of DependencyContainer objects and from
 * @Inject constructors, checking qualifiers, singleton scope and what happens when a second
 * container is added. The @Provides methods of a container supply values by type and qualifier
 * annotation. Constructor parameters are filled from those providers or built in turn.
 */
package com.elberex.screens.assembly

import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.di.annotations.IsTablet
import com.elberex.feather.Provides
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import javax.inject.Inject
import javax.inject.Singleton

/** S1: the injector the application builds its assembly with. */
class AssemblyTest {
    class Counter
    @Singleton
    class Store @Inject constructor(@BaseUrl val url: String, val counter: Counter)
    /**
     * Not a singleton, so each getInstance builds a new Client, yet all of them share the one
     * Store.
     */
    class Client @Inject constructor(val store: Store, @IsTablet val tablet: Boolean)

    private fun container(url: String) = object : DependencyContainer {
        @Provides @Singleton @BaseUrl
        fun baseUrl(): String = url

        @Provides @IsTablet
        fun tablet(): Boolean = true

        @Provides @Singleton
        fun counter(): Counter = Counter()
    }

    @Test
    fun buildsClassesFromProvidersAndInjectConstructors() {
        val assembly = Assembly().apply { addDependencyContainer(container("http://a/")) }
        val client = assembly.getInstance(Client::class.java)
        assertEquals("http://a/", client.store.url)
        assertEquals(true, client.tablet)
        assertSame(client.store, assembly.getInstance(Client::class.java).store)
        assertNotSame(client, assembly.getInstance(Client::class.java))
        assertEquals("http://a/", assembly.getNamedInstance(String::class.java, BaseUrl::class.java))
    }

    @Test
    fun aLaterContainerWinsWithItsOwnSingletons() {
        val assembly = Assembly().apply { addDependencyContainer(container("http://a/")) }
        val first = assembly.getInstance(Counter::class.java)
        assertSame(first, assembly.getInstance(Counter::class.java))
        // The second container's providers take over: the BaseUrl now reads its URL, and its own
        // singleton Counter replaces the first one.
        assembly.addDependencyContainer(container("http://b/"))
        assertEquals("http://b/", assembly.getNamedInstance(String::class.java, BaseUrl::class.java))
        assertNotSame(first, assembly.getInstance(Counter::class.java))
    }

    @Test(expected = IllegalStateException::class)
    fun refusesAQualifiedTypeNobodyProvides() {
        // No container provides a String qualified by IsTablet, since that provider gives a
        // Boolean, so the lookup throws IllegalStateException.
        Assembly().getNamedInstance(String::class.java, IsTablet::class.java)
    }
}
