/*
 * Drives a Router of strings through its commands and checks both the resulting stack and the
 * trace that one post-preparing controller records. Every test starts from an empty router with
 * that controller registered in the init block. Each command that reaches the controllers
 * therefore appends a line to seen, giving the key, the new top item and the removed items. The
 * tests read seen to learn which navigation key the router chose and what it took off, including
 * for a nested child router and for a command an operator stops.
 */
package com.elberex.router

import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationOperator
import com.elberex.router.navigation.NavigationResult
import com.elberex.router.navigation.NavigationState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** S2: the router's history. */
class RouterTest {
    /**
     * A fresh router for each test, since JUnit builds a new instance of the class for every test
     * method.
     */
    private val router = Router<String>()
    private val seen = mutableListOf<String>()

    init {
        router.addPostPreparingController(object : NavigationController<String> {
            override fun handle(key: NavigationKey, state: NavigationState<String>, navigation: Navigation<String>) {
                // The entry is null when a command leaves no new entry, as Back does, so the trace
                // then reads null; removed items are listed top first.
                seen += "$key ${navigation.entry?.item} -${navigation.removed.map { it.item }}"
            }
        })
    }

    @Test
    fun forwardAndBack() {
        // The first forward on an empty router is reported as NewRoot, not Forward.
        router.forward("a")
        router.forward("b")
        assertEquals("b", router.currentItem)
        assertEquals(2, router.length)
        assertTrue(router.back())
        assertEquals("a", router.currentItem)
        // Back from a single entry returns false and reaches no controller, so seen stays at three
        // lines.
        assertFalse(router.back())
        assertEquals(listOf("NewRoot a -[]", "Forward b -[]", "Back null -[b]"), seen)
    }

    @Test
    fun backToMarkTakesOffEveryEntryAbove() {
        router.forward("a")
        // The mark is set on the entry a is on, so back("list") later removes everything pushed
        // after it: c first, then b.
        router.addMark("list")
        router.forward("b")
        router.forward("c")
        assertTrue(router.back("list"))
        assertEquals("a", router.currentItem)
        assertEquals("BackToMark a -[c, b]", seen.last())
        // An unknown mark leaves the stack as it is and returns false.
        assertFalse(router.back("missing"))
    }

    @Test
    fun replaceAndSetRoot() {
        router.forward("a")
        router.forward("b")
        // Replace swaps the top entry b for c, while a stays below.
        router.replace("c")
        assertEquals(listOf("a", "c"), router.flatten().map { it.item })
        assertFalse(router.has("b"))
        router.setNewRoot("d")
        assertEquals(listOf("d"), router.flatten().map { it.item })
        assertEquals("NewRoot d -[c, a]", seen.last())
    }

    @Test
    fun replaceOnContainerKeepsTheRoot() {
        router.forward("main")
        router.forward("module1")
        router.forward("screen")
        // Here main stays and the two entries above it give way to a single module2, as the
        // assertion shows.
        router.replaceOnContainer("module2")
        assertEquals(listOf("main", "module2"), router.flatten().map { it.item })
    }

    @Test
    fun nestedRouterGoesBackToItsOwnMark() {
        router.forward("module")
        val child = Router<String>()
        router.addRouter(child)
        child.forward("x")
        child.addMark("inner")
        child.forward("y")
        // A mark set in a child router added with addRouter is found through the parent.
        assertEquals("x", router.findEntryByMark("inner")!!.item)
        // The parent hands the back to the child that holds the mark; the child pops y, while the
        // parent's own top stays module.
        router.back("inner")
        assertEquals("x", child.currentItem)
        assertEquals("module", router.currentItem)
    }

    @Test
    fun operatorStopsTheCommandButPostControllersRun() {
        router.forward("a")
        router.addOperator(object : NavigationOperator<String> {
            override fun handleNavigation(key: NavigationKey, state: NavigationState<String>, navigation: Navigation<String>) =
                if (key == NavigationKey.Forward) NavigationResult.Stop else NavigationResult.Ok
        })
        // The operator answers Stop for Forward, so b is never pushed, yet the post-preparing
        // controller still saw the command.
        router.forward("b")
        assertEquals("a", router.currentItem)
        assertEquals("Forward b -[]", seen.last())
        router.clear()
        assertTrue(router.isEmpty)
        assertNull(router.currentItem)
    }
}
