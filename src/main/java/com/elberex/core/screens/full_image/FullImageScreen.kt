/*
 * Inflates its layout, loads the argument's image into it when there is one, and wires the close
 * button to go back. With no image, or arguments of another type, the image stays empty but the
 * screen still closes.
 */
package com.elberex.core.screens.full_image

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.R
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.setImage
import com.elberex.core.toModel

/** An image on the whole screen ([FullImageArguments]), closed with its close button or back. */
class FullImageScreen : ElberexScreen() {

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_full_image, container, false)

    override fun onCreate() {
        super.onCreate()
        (arguments as? FullImageArguments)?.image?.let {
            root.findViewById<ImageView>(R.id.image).setImage(it.toModel())
        }
        root.findViewById<View>(R.id.close).setOnClickListener { navigate(Navigation.Back()) }
    }
}
