/*
 * Shows each emitted file model in the profile ImageView, passing the dark avatar drawable as the
 * second argument to setImage.
 */
package com.elberex.profile.screens.dashboard

import android.widget.ImageView
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.setImage
import com.elberex.profile.R
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileImageCollector(
    private val profileImage: ImageView?
): FlowCollector<FileModel> {
    override suspend fun emit(value: FileModel) {
        // A null view turns every emission into a no-op.
        profileImage?.setImage(source = ImageModel(file = value),
            R.drawable.ic_avatar_dark)
    }

}
