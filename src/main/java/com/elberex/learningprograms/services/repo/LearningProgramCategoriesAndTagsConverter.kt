/*
 * convert builds one ComponentData whose ListComponent holds the rows, with each row carrying an
 * IdComponent. Which layout it builds depends on args, which the caller sets before calling
 * convert.
 */
package com.elberex.learningprograms.services.repo

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TagComponent
import com.elberex.core.data.TitleComponent
import com.elberex.learningprograms.data.db.bean.LearningProgramsFilter
import com.elberex.learningprograms.data.db.bean.OnlyTags
import com.elberex.learningprograms.data.models.LearningItemModel
import javax.inject.Inject

/**
 * Rows of a list of programs: with [args] [OnlyTags], one row per tag they carry (each tag once,
 * by name); otherwise a header per category followed by its programs.
 */
class LearningProgramCategoriesAndTagsConverter @Inject constructor() {

    /**
     * Any value other than OnlyTags, including null, gives the category layout.
     */
    var args: LearningProgramsFilter? = null

    fun convert(items: List<LearningItemModel>): ComponentData = ComponentData {
        val rows = if (args == OnlyTags) {
            // Flattens all programs' tags, keeps the first tag of each id and sorts by name. For
            // example, programs tagged {1 "b", 2 "a"} and {1 "b"} give the rows a (2), then b (1).
            items.flatMap { it.tags }.distinctBy { it.id }.sortedBy { it.name }.map { tag ->
                ComponentData {
                    +IdComponent(tag.id)
                    +TagComponent(tag.name)
                }
            }
        } else {
            // Groups programs by equal category objects and orders the groups by category order.
            // Each group becomes a header row with IsGroupComponent, followed by its programs in
            // input order. For example, A(order 2) {p1} and B(order 1) {p2, p3} give B, p2, p3, A,
            // p1.
            items.groupBy { it.category }.entries.sortedBy { it.key.order }.flatMap { (category, list) ->
                listOf(ComponentData {
                    +IdComponent(category.id)
                    +IsGroupComponent
                    +TitleComponent(category.name)
                }) + list.map { item ->
                    ComponentData {
                        +IdComponent(item.id)
                        +TitleComponent(item.name)
                    }
                }
            }
        }
        +ListComponent(rows)
    }
}
