/*
 * Tests the component-based verification adapter without any screen. Rows are built by hand as
 * ComponentData. View holders are created and bound directly against a themed FrameLayout, and
 * every callback the adapter sends is recorded in reports. The test checks that a hidden
 * text-input row masks its field, consumes its IsHidedComponent marker, writes typed text into the
 * item and reports "update". It also checks that a row without a type gets the empty holder.
 */
package com.elberex.authorization.screens.verification

import android.text.method.PasswordTransformationMethod
import android.view.ContextThemeWrapper
import android.widget.EditText
import android.widget.FrameLayout
import com.elberex.R
import com.elberex.TestApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsHidedComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.components.EmptyComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A6 (the older, component-based verification list): rows by type; typing goes into the item and is reported. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class VerificationAdapterTest {
    /**
     * Every listener call, in order, as the item and its action string.
     */
    private val reports = mutableListOf<Pair<ComponentData, String?>>()
    private val adapter = VerificationAdapter(object : OnComponentClickListener {
        override fun onComponentClick(componentData: ComponentData, action: String?) {
            reports += componentData to action
        }
    })
    /**
     * The theme wrapper lets inflated rows resolve AppTheme attributes, which the bare application
     * context does not carry.
     */
    private val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))

    /**
     * Does what RecyclerView would do: create a holder for the view type of the position, then
     * bind that position into it.
     */
    private fun bind(position: Int) =
        adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }

    @Test
    fun typingIntoAPasswordRowGoesIntoItsItem() {
        val password = ComponentData {
            +TypeIdComponent(VerificationAdapter.TYPE_TEXT_INPUT)
            +TypeStringComponent("password")
            +UserInputComponent("")
            +IsHidedComponent
        }
        adapter.setItems(listOf(password, ComponentData()))

        val field = bind(0).itemView.findViewById<EditText>(R.id.elberex_edit_input)
        assertTrue(field.transformationMethod is PasswordTransformationMethod)
        assertFalse("hiding is asked once", password.contains(IsHidedComponent))
        // Drops any reports made while binding, so the last entry can only come from the typing
        // below.
        reports.clear()
        field.setText("s3cret")
        assertEquals("s3cret", password[UserInputComponent::class.java]?.input)
        assertEquals(password to "update", reports.last())

        assertTrue("a row without a type shows nothing", bind(1) is EmptyComponentHolder)
    }
}
