/*
 * Builds one list row from an InfoMaterial as a set of components; InfoSubCategoryMapper uses it
 * for each material of a subcategory.
 */
package com.elberex.info.services

import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.RootIdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.info.data.local.InfoMaterial

/**
 * A material's row: its ids (own, category as root, subcategory as parent), title and image, the
 * "new" mark, and for a file its download state (progress in percent).
 */
class InfoMaterialMapper {

    /**
     * The subtitle is the attachment's name, or the link when there is no attachment name, and
     * ItemComponent carries the whole material on the row.
     */
    fun map(material: InfoMaterial): ComponentData = ComponentData().apply {
        +IdComponent(material.id)
        +RootIdComponent(material.categoryId)
        +ParentIdComponent(material.subcategoryId)
        +TitleComponent(material.name)
        +TitleDescriptionComponent(material.name.orEmpty(), material.attachmentName ?: material.link, R.color.headline_text)
        +ImageComponent(material.image)
        +ItemComponent(material)
        // Only a statistic whose isNew is true marks the row, so a missing statistic counts as not
        // new; InfoSubCategoryMapper counts these marks.
        if (material.statistic?.isNew == true) +IsNewComponent
        // Only documents get the download components, each starting as "not_downloaded" at 0 of
        // 100 until MaterialsPresenter has the interactor update it when the groups are shown.
        if (material.isDocument) {
            +DownloadableComponent(material)
            +DownloadStatusStringComponent("not_downloaded")
            +ProgressComponent(0f, 100f)
        }
    }
}
