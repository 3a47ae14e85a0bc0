/*
 * Tests the component-based verification adapter under Robolectric by driving it the way a
 * RecyclerView would. It builds ComponentData rows, hands them to setItems, then creates and binds
 * holders through bind, while a listener records each reported item and action in reports. The
 * first case checks a password row: its field masks input, binding removes IsHidedComponent, and
 * typed text lands in the item and is reported as "update". The second case rebinds one holder
 * from an errored row to a plain one and checks that no error or hint is left behind, in this
 * adapter and in NewVerificationAdapter.
 */
package com.elberex.authorization.screens.verification

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ContextThemeWrapper
import android.widget.EditText
import android.widget.FrameLayout
import com.elberex.R
import com.elberex.TestApp
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.IsErrorComponent
import com.elberex.core.data.IsHidedComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.components.EmptyComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.google.android.material.textfield.TextInputLayout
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
     * Every call the adapter makes to its listener, in order, so a case can read the last one.
     */
    private val reports = mutableListOf<Pair<ComponentData, String?>>()
    private val adapter = VerificationAdapter(object : OnComponentClickListener {
        override fun onComponentClick(componentData: ComponentData, action: String?) {
            reports += componentData to action
        }
    })
    /**
     * A themed parent gives the inflated rows the app's theme, not just the bare application
     * context.
     */
    private val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))

    /**
     * Asks the view type for the position, creates a holder for that type and binds it to the same
     * position, just as RecyclerView does; the holder is returned for inspection.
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
        // The case expects binding to take IsHidedComponent off the item, so only the first bind
        // asks for hiding.
        assertFalse("hiding is asked once", password.contains(IsHidedComponent))
        // Drops whatever binding reported, so the check below sees only what typing caused.
        reports.clear()
        field.setText("s3cret")
        // Text set on the field is written back into the item's UserInputComponent.
        assertEquals("s3cret", password[UserInputComponent::class.java]?.input)
        assertEquals(password to "update", reports.last())

        // ComponentData() has no TypeIdComponent, and its view type yields an
        // EmptyComponentHolder.
        assertTrue("a row without a type shows nothing", bind(1) is EmptyComponentHolder)
    }

    /** A row bound into a holder that showed another row's error shows neither its error nor its hint. */
    @Test
    fun aRecycledRowDropsTheTextOfTheRowBefore() {
        val wrong = ComponentData {
            +TypeIdComponent(VerificationAdapter.TYPE_TEXT_INPUT)
            +DescriptionComponent("E-mail")
            +InfoComponent("Not an address")
            +IsErrorComponent
        }
        adapter.setItems(listOf(wrong, ComponentData { +TypeIdComponent(VerificationAdapter.TYPE_TEXT_INPUT) }))
        val holder = bind(0)
        // Reusing the holder bound to the errored row stands for RecyclerView recycling it for
        // another position.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.elberex_edit_error).visibility)
        // A null hint counts as empty through orEmpty.
        assertEquals("", holder.itemView.findViewById<TextInputLayout>(R.id.elberex_edit_input_layout).hint?.toString().orEmpty())

        // the same in the newer list, whose rows carry the text under the input as their hint
        val newer = NewVerificationAdapter(object : NewVerificationAdapter.OnItemClickListener {
            override fun onItemClick(item: VerificationModel, action: String) {}
        })
        // The newer model keeps the text under the input as hint and the error as the hasError
        // flag.
        newer.setData(listOf(VerificationModel("text_input", hint = "Not an address").apply { hasError = true }, VerificationModel("text_input")))
        val row = newer.onCreateViewHolder(parent, NewVerificationAdapter.TYPE_TEXT_INPUT).also { newer.onBindViewHolder(it, 0) }
        newer.onBindViewHolder(row, 1)
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.elberex_edit_error).visibility)
    }
}
