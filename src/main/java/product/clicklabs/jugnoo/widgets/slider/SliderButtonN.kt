/*
 * Turns a thumb image inside a track layout into a slide-to-confirm control, with the subclass
 * supplying onSlideComplete. A touch listener set up at construction drags the thumb by rewriting
 * its cached layout params and fades the label with progress. On release, the position decides
 * between a return to the start and a run to the end. Both endpoints go through
 * startSlideAnimation, which plays a translate animation and only then writes the final margin
 * into the shared params, so those params hold the thumb position between gestures.
 */
package product.clicklabs.jugnoo.widgets.slider

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import product.customer.alfa.R

abstract class SliderButtonN(view: View) {
    val sliderContainer: RelativeLayout = view.findViewById(R.id.rlSliderContainer)
    val sliderLayout: RelativeLayout=view.findViewById(R.id.relativeLayoutSlider)
    val slideImage: ImageView =view.findViewById(R.id.ivSlide)
    val sliderText: TextView = view.findViewById(R.id.sliderText)
    private val animationDuration = 150L // Control animation duration
    /**
     * Assigned once in init and changed in place by both the drag handler and the animation end
     * callback; its marginStart is the thumb's current offset from the track start.
     */
    private lateinit var slideParams: RelativeLayout.LayoutParams

    init {
        setupTouchListener()
        slideParams = slideImage.layoutParams as RelativeLayout.LayoutParams
    }

    private fun startSlideAnimation(currMargin: Int, targetMargin: Float) {

        // Use TranslateAnimation for smooth slide
        val slideAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0f,  // fromXDelta
            Animation.ABSOLUTE, targetMargin-currMargin,  // toXDelta
            Animation.ABSOLUTE, 0f,  // fromYDelta
            Animation.ABSOLUTE, 0f   // toYDelta
        )

        slideAnimation.apply {
            duration = animationDuration
            interpolator = AccelerateDecelerateInterpolator() // Smooth easing
            fillAfter = false // Final position is applied through the layout params
        }

        slideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Clear animation and update layout params
                slideImage.clearAnimation()

                // Update the actual layout
                slideParams.apply {
                    leftMargin = targetMargin.toInt()
                    marginStart = targetMargin.toInt()
                }
                // The margin is written only after the animation, because a translate animation
                // moves the drawing but not the layout position; without this the thumb would jump
                // back once the animation is cleared.
                sliderLayout.updateViewLayout(slideImage, slideParams)

                // Make view clickable again
                slideImage.isEnabled = true
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        slideImage.clearAnimation()
        // While the view is disabled its touch listener is not called, so a drag cannot move the
        // thumb mid-animation; onAnimationEnd enables it again.
        slideImage.isEnabled = false  // Disable click during animation
        slideImage.startAnimation(slideAnimation)
    }
    abstract fun onSlideComplete()
    private fun getSlideMarginStart(): Float {
        val layoutParams = sliderLayout.layoutParams as RelativeLayout.LayoutParams
        // Subtracted from a screen rawX to get a position along the track.
        return layoutParams.marginStart.toFloat()
    }
    private fun getSlideWidth(): Float {
        val layoutParams = slideImage.layoutParams as RelativeLayout.LayoutParams
        // Reads the declared layout width, not the measured one, so calculateMargin depends on the
        // thumb having a fixed width in its params.
        return layoutParams.width.toFloat()

    }
    fun slideToEnd() {
        val params = this.slideParams
        startSlideAnimation(
            params.marginStart,
            (sliderLayout.width - slideImage.width).toFloat()
        )
        sliderText.visibility = View.GONE
        sliderText.alpha = 0f
        // Runs immediately, not when the animation finishes.
        onSlideComplete()
    }

    fun slideToStart() {
        val params = this.slideParams
        startSlideAnimation(params.marginStart, 0f)
        sliderText.visibility = View.VISIBLE
        sliderText.alpha = 1f
    }

    private fun calculateMargin(rawX: Float): Float {
        // Centers the thumb under the finger: with a declared width of 100, a track position of
        // 300 gives a margin of 250.
        return rawX - getSlideWidth() / 2
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {

        slideImage.setOnTouchListener { view: View?, event: MotionEvent ->
            onTouch(
                this,
                view,
                event
            )
        }
    }
    companion object {
        // Drags the thumb while moving; on release it either snaps back or completes the slide
        private fun onTouch(slider: SliderButtonN, v: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    // Together with the next check, this keeps the thumb's center inside the
                    // track, and moves outside that range are ignored. Example: with a track 600
                    // wide, a thumb 100 wide, a track marginStart of 20 and a rawX of 320, the
                    // position is 300, which lies between 50 and 550. The margin becomes 250, and
                    // progress is 300/500 = 0.6, leaving the label alpha at 0.4.
                    if ((event.rawX - slider.getSlideMarginStart()) > (slider.slideImage.width / 2)) {
                        if ((event.rawX - slider.getSlideMarginStart()) < (slider.sliderLayout.width - slider.slideImage.width / 2)) {
                            val params = slider.slideParams
                            params.leftMargin =
                                slider.calculateMargin(event.rawX - slider.getSlideMarginStart())
                                    .toInt()
                            params.marginStart =
                                slider.calculateMargin(event.rawX - slider.getSlideMarginStart())
                                    .toInt()
                            slider.sliderLayout.updateViewLayout(slider.slideImage, params)
                            // Update the fade based on the relative position
                            val progress = (event.rawX - slider.getSlideMarginStart()) / (slider.sliderLayout.width - slider.slideImage.width)
                            slider.sliderText.alpha = 1f - progress
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // A release before 60% of (track width minus half a thumb) snaps back. With
                    // the numbers above, the threshold is (600 - 50) * 0.6 = 330, so a release at
                    // 300 returns to the start. Unlike slideToEnd, this branch leaves the label's
                    // visibility unchanged.
                    if ((event.rawX - slider.getSlideMarginStart()) < (slider.sliderLayout.width - slider.slideImage.width / 2) * 0.6f) {
                        slider.slideToStart()
                    } else {
                        val params = slider.slideParams
                        slider.startSlideAnimation(
                            params.marginStart,
                            (slider.sliderLayout.width - slider.slideImage.width).toFloat()
                        )
                        slider.sliderText.alpha = 0f
                        slider.onSlideComplete()
                    }
                }
            }
            // Returning true also consumes ACTION_DOWN, which lets this listener keep receiving
            // the MOVE and UP events of the same gesture.
            return true
        }
    }
}
