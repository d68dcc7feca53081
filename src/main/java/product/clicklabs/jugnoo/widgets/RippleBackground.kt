/*
 * A RelativeLayout that draws a centered ripple effect. When inflated with attributes, it adds
 * rippleCount circular child views and builds one AnimatorSet that grows each circle from 0.2 to
 * the configured scale while fading it out, repeating forever. Each ripple's start is staggered by
 * duration / rippleCount, so rings appear at even intervals. Ripples stay invisible until
 * startRippleAnimation shows them and starts the set, and stopRippleAnimation ends it. The running
 * flag makes repeated start or stop calls do nothing. The set is built only by the attribute
 * constructors outside edit mode, and start and stop rely on that.
 */
package product.clicklabs.jugnoo.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import product.customer.alfa.R
import product.clicklabs.jugnoo.R as JugnooR

class RippleBackground : RelativeLayout {
    private var radius = 0f
    private var duration = 0
    private var rippleCount = 0
    private var color = 0
    /**
     * Gap between successive ripple start times, set from duration / rippleCount.
     */
    private var delay = 0
    private var scale = 0f
    private var paint: Paint? = null
    private var strokeWidth = 0f
    /**
     * One centered, square LayoutParams shared by every ripple view.
     */
    private var rippleParams: RelativeLayout.LayoutParams? = null
    private var animatorSet: AnimatorSet? = null
    private val ripples = ArrayList<RippleView>()
    private var animators: ArrayList<Animator>? = null
    /**
     * Guards start and stop so each acts only on a state change.
     */
    private var running = false
    private var style = 0

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // In the layout editor nothing is built, so no ripple views exist there.
        if (isInEditMode) return
        if (attrs == null) {
            throw IllegalArgumentException("Attributes should be provided to this view,")
        }
        // Each attribute falls back to a resource or constant default when it is absent from the
        // XML.
        val typedArray = context.obtainStyledAttributes(attrs, JugnooR.styleable.RippleBackground)
        color = typedArray.getColor(
            JugnooR.styleable.RippleBackground_rb_color,
            getResources().getColor(R.color.rippelColor)
        )
        strokeWidth = typedArray.getDimension(
            JugnooR.styleable.RippleBackground_rb_strokeWidth,
            getResources().getDimension(R.dimen.rippleStrokeWidth)
        )
        radius = typedArray.getDimension(
            JugnooR.styleable.RippleBackground_rb_radius,
            getResources().getDimension(R.dimen.rippleRadius)
        )
        duration = typedArray.getInt(
            JugnooR.styleable.RippleBackground_rb_duration,
            DEFAULT_DURATION
        )
        rippleCount = typedArray.getInt(
            JugnooR.styleable.RippleBackground_rb_rippleAmount,
            DEFAULT_RIPPLE_COUNT
        )
        scale =
            typedArray.getFloat(JugnooR.styleable.RippleBackground_rb_scale, DEFAULT_SCALE)
        style = typedArray.getInt(JugnooR.styleable.RippleBackground_rb_type, STYLE_FILL)
        typedArray.recycle()
        // This is integer division. The defaults, 3000 ms over 6 ripples, give 500 ms, so ripple i
        // starts after i × 500 ms.
        delay = duration / rippleCount
        paint = Paint()
        paint!!.isAntiAlias = true
        // Fill style forces strokeWidth to 0, so the circle fills the view and the view size is
        // just twice the radius.
        if (style == STYLE_FILL) {
            strokeWidth = 0f
            paint!!.style = Paint.Style.FILL
        } else {
            paint!!.style = Paint.Style.STROKE
        }
        paint!!.color = color
        // The stroke is included in the size. For example, radius 64 and stroke 4 give a 136 px
        // square.
        val rippleDiameter = ((radius + strokeWidth) * 2).toInt()
        rippleParams =
            LayoutParams(rippleDiameter, rippleDiameter)
        rippleParams!!.addRule(CENTER_IN_PARENT, TRUE)
        animatorSet = AnimatorSet()
        animatorSet!!.interpolator = AccelerateDecelerateInterpolator()
        animators = ArrayList()
        // Each ripple gets three animators, scale X, scale Y and alpha, all sharing the same start
        // delay and duration.
        for (i in 0 until rippleCount) {
            val rippleView =
                RippleView(getContext())
            addView(rippleView, rippleParams)
            ripples.add(rippleView)
            val scaleXAnimator =
                ObjectAnimator.ofFloat(rippleView, "ScaleX", 0.2f, scale)
            scaleXAnimator.repeatCount = ObjectAnimator.INFINITE
            scaleXAnimator.repeatMode = ObjectAnimator.RESTART
            scaleXAnimator.startDelay = (i * delay).toLong()
            scaleXAnimator.duration = duration.toLong()
            animators!!.add(scaleXAnimator)
            val scaleYAnimator =
                ObjectAnimator.ofFloat(rippleView, "ScaleY", 0.2f, scale)
            scaleYAnimator.repeatCount = ObjectAnimator.INFINITE
            scaleYAnimator.repeatMode = ObjectAnimator.RESTART
            scaleYAnimator.startDelay = (i * delay).toLong()
            scaleYAnimator.duration = duration.toLong()
            animators!!.add(scaleYAnimator)
            val alphaAnimator =
                ObjectAnimator.ofFloat(rippleView, "Alpha", 1f, 0f)
            alphaAnimator.repeatCount = ObjectAnimator.INFINITE
            alphaAnimator.repeatMode = ObjectAnimator.RESTART
            alphaAnimator.startDelay = (i * delay).toLong()
            alphaAnimator.duration = duration.toLong()
            animators!!.add(alphaAnimator)
        }
        // Because all animators play together, their individual start delays alone produce the
        // stagger.
        animatorSet!!.playTogether(animators)
    }

    fun startRippleAnimation() {
        if (!running) {
            for (rippleView in ripples) {
                rippleView.visibility = VISIBLE
            }
            animatorSet!!.start()
            running = true
        }
    }

    fun stopRippleAnimation() {
        if (running) {
            // Clearing running lets a later startRippleAnimation call start the set again.
            animatorSet!!.end()
            running = false
        }
    }

    private inner class RippleView internal constructor(context: Context) : View(context) {
        override fun onDraw(canvas: Canvas) {
            // The view is square through rippleParams, so (radius, radius) is its center.
            // Subtracting strokeWidth keeps a stroked ring within the view's bounds.
            val radius = (Math.min(width, height) / 2).toFloat()
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint!!)
        }

        init {
            // Ripple views stay hidden until startRippleAnimation makes them visible.
            this.visibility = INVISIBLE
        }
    }

    companion object {
        /**
         * Any rb_type value other than this one draws stroked rings instead of filled circles.
         */
        private const val STYLE_FILL = 0
        private const val DEFAULT_RIPPLE_COUNT = 6
        private const val DEFAULT_DURATION = 3000
        private const val DEFAULT_SCALE = 6.0f
    }
}
