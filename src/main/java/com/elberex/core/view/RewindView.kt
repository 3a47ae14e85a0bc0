/*
 * Drives a three-icon "rewind" indicator in which each icon fades in turn from full to partial
 * opacity. Three ValueAnimators form a chain: the end of the first starts the second, and the end
 * of the second starts the third. After the third, the icons are left in a stepped pattern, and
 * setDefaultState produces that same pattern. cycleDuration is split evenly across the three
 * steps, and isForward flips the whole row to point the other way.
 */
package com.elberex.core.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.elberex.core.R

class RewindView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Resolved lazily on first access, which happens inside init after the layout is inflated, so
     * inflation must stay ahead of any icon or container use.
     */
    private val triangleContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.triangle_container) }
    private val icon1: ImageView by lazy { findViewById<ImageView>(R.id.icon_1) }
    private val icon2: ImageView by lazy { findViewById<ImageView>(R.id.icon_2) }
    private val icon3: ImageView by lazy { findViewById<ImageView>(R.id.icon_3) }
    var isForward = true
        set(value) {
            // A 180° turn of the container reverses the direction of the icon row without changing
            // the animation order.
            triangleContainer.rotation = if (value) 0f else 180f
            field = value
        }

    var isAnimateInProcess = false

    var cycleDuration = 750L
        set(value) {
            // Integer division, so each step gets a third of the cycle rounded down, e.g. 750
            // gives 250 ms and 1000 gives 333 ms. The initial 750 does not go through this setter;
            // init applies the same split directly.
            val itemDuration = value/3
            firstAnimator.duration = itemDuration
            secondAnimator.duration = itemDuration
            thirdAnimator.duration = itemDuration
            field = value
        }

    var icon = R.drawable.ic_play_triangle
        set(value) {
            // Non-positive values are stored but not applied to the icons. The initial value also
            // bypasses this setter, so the icons keep whatever the layout defines until this is
            // set.
            if (value > 0){
                icon1.setImageResource(value)
                icon2.setImageResource(value)
                icon3.setImageResource(value)
            }
            field = value
        }

    private val firstAnimator: ValueAnimator
    private val secondAnimator: ValueAnimator
    private val thirdAnimator: ValueAnimator

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.rewind_view, this, true)

        // Each animator fades one icon and then starts the next one in the chain
        firstAnimator = ValueAnimator().apply {
            duration = cycleDuration/3
            setFloatValues(1f, 0.6f)
            // Runs while building each animator, so all icons start at 0.6 alpha before anything
            // plays.
            icon1.alpha = 0.6f
            icon2.alpha = 0.6f
            icon3.alpha = 0.6f
            addUpdateListener { icon1.alpha = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    secondAnimator.start()
                }
            })
        }

        secondAnimator = ValueAnimator().apply {
            duration = cycleDuration/3
            setFloatValues(1f, 0.6f)
            icon1.alpha = 0.6f
            icon2.alpha = 0.6f
            icon3.alpha = 0.6f
            addUpdateListener { icon2.alpha = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    thirdAnimator.start()
                }
            })
        }


        thirdAnimator = ValueAnimator().apply {
            duration = cycleDuration/3
            setFloatValues(1f, 0.6f)
            icon1.alpha = 0.6f
            icon2.alpha = 0.6f
            icon3.alpha = 0.6f
            addUpdateListener { icon3.alpha = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Leaves the icons at the same stepped alpha pattern that setDefaultState
                    // sets.
                    icon1.alpha = 0.3f
                    icon2.alpha = 0.6f
                    icon3.alpha = 1f
                }
            })
        }
    }

    fun start(){
        isAnimateInProcess = true
        // Cancels any running chain and returns the icons to 0.6 before restarting from the first
        // icon.
        stop()
        firstAnimator.start()
    }

    fun stop(){
        firstAnimator.cancel()
        secondAnimator.cancel()
        thirdAnimator.cancel()
        reset()
    }

    fun reset(){
        icon1.alpha = 0.6f
        icon2.alpha = 0.6f
        icon3.alpha = 0.6f
    }

    fun setDefaultState(){
        icon1.alpha = 0.3f
        icon2.alpha = 0.6f
        icon3.alpha = 1f
    }

}
