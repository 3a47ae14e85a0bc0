/*
 * Shows a program's full description from the header row its page passed in. The title goes to the
 * toolbar, the description is rendered through toMarkDown, and the tag titles are joined on one
 * line. Everything is read once in onCreate, and a missing header leaves the fields empty instead
 * of failing.
 */
package com.elberex.learningprograms.screens.description

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TagListComponent
import com.elberex.core.data.TagComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.toMarkDown
import com.elberex.core.view.ElberexToolbar
import com.elberex.learning_programs.R

/** The full description of a program (DescriptionDetailsArguments): its title, text and tags. */
class DescriptionDetailsScreen : ElberexScreen() {

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_program_description, container, false)

    override fun onCreate() {
        super.onCreate()
        // With arguments of another type, the screen stays as inflated.
        val args = arguments as? DescriptionDetailsArguments ?: return
        val header = args.header
        root.findViewById<ElberexToolbar>(R.id.toolbar).apply {
            title = header?.get(TitleComponent::class.java)?.title
            setNavigationOnClickListener { navigate(Navigation.Back()) }
        }
        root.findViewById<TextView>(R.id.description).toMarkDown(header?.get(DescriptionComponent::class.java)?.description)
        // Tags without a TagComponent are dropped.
        val tags = header?.get(TagListComponent::class.java)?.tags.orEmpty()
            .mapNotNull { it[TagComponent::class.java]?.tagTitle }
        root.findViewById<TextView>(R.id.tags).apply {
            // Two tags "Sales" and "Basics" show as "Sales  ·  Basics".
            text = tags.joinToString("  ·  ")
            // The line is removed, not just left empty, when no tag has a title.
            visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
