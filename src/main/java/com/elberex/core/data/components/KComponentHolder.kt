/*
 * Collects a view type, a layout with a one-time setup callback and a bind callback through
 * chained setters, then builds an EntityComponentAdapter.HolderProvider from them when invoked.
 * The provider inflates the layout into the parent without attaching it, runs the setup callback
 * in init and forwards each bind call with the holder and its data.
 */
package com.elberex.core.data.components

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.elberex.core.R
import com.elberex.core.data.ComponentData

class KComponentHolder {
    private var type: Int = 0
    private var layoutId: Int = R.layout.item_empty
    private var layoutInit: (ComponentHolder) -> Unit = {}
    private var bindFunction: (ComponentHolder, ComponentData) -> Unit = { _, _ -> }

    fun type(type: Int): KComponentHolder = apply {
        this.type = type
    }

    fun layout(@LayoutRes layoutId: Int, init: (ComponentHolder) -> Unit): KComponentHolder = apply {
        this.layoutId = layoutId
        this.layoutInit = init
    }


    fun bind(block: (ComponentHolder, ComponentData) -> Unit): KComponentHolder = apply {
        bindFunction = block
    }

    /**
     * The type is fixed when this is called, but layoutId and both callbacks are read each time
     * the provider uses them, so later setter calls change those and not the type.
     */
    operator fun invoke(): EntityComponentAdapter.HolderProvider {
        return object : EntityComponentAdapter.HolderProvider(type) {
            override fun createView(parent: ViewGroup): View {
                return LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            }

            override fun init(holder: ComponentHolder) = layoutInit(holder)

            override fun bind(holder: ComponentHolder, actualData: ComponentData) = bindFunction(holder, actualData)
        }
    }
}
