/*
 * Both touch entry points check scrollEnabled first. When it is false, onInterceptTouchEvent
 * returns false so children still get their touches, and onTouchEvent returns false without
 * reaching ViewPager, so no swipe starts. Page changes made from code are not affected.
 */
package com.elberex.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** A [ViewPager] whose swiping between pages can be turned off ([setScrollEnable]). */
class LockableViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var scrollEnabled = true

    fun setScrollEnable(enabled: Boolean) {
        scrollEnabled = enabled
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = scrollEnabled && super.onInterceptTouchEvent(event)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = scrollEnabled && super.onTouchEvent(event)
}
