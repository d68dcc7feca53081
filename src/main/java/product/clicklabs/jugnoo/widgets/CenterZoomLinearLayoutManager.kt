/*
 * Horizontal RecyclerView layout manager that shrinks each child by its distance from the
 * horizontal center. Children are rescaled after every completed layout pass and every horizontal
 * scroll.
 */
package product.clicklabs.jugnoo.widgets

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CenterZoomLinearLayoutManager(
    context: Context,
    private val mShrinkDistance: Float,
    private val mShrinkAmount: Float,
) : LinearLayoutManager(context, HORIZONTAL, false) {

    private fun applyCenterZoom() {
        val midPoint = width / 2f
        val shrinkDistance = mShrinkDistance * midPoint
        for (i in 0 until childCount) {
            val child = getChildAt(i) as View
            val childMidpoint =
                (getDecoratedRight(child) + getDecoratedLeft(child)) / 2f
            // mShrinkDistance is a fraction of half the width. For example, with width 1000,
            // mShrinkDistance 0.9 and mShrinkAmount 0.15, shrinkDistance is 450. A centered child
            // keeps scale 1, while any child 450 px or more off center is capped at scale 0.85.
            val delta = Math.min(shrinkDistance, Math.abs(midPoint - childMidpoint))
            val scale = 1f - mShrinkAmount * delta / shrinkDistance
            child.scaleX = scale
            child.scaleY = scale
        }
    }

    override fun onLayoutCompleted(state: RecyclerView.State) {
        super.onLayoutCompleted(state)
        applyCenterZoom()
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
    ): Int {
        // If the orientation has been switched away from HORIZONTAL, no scroll is consumed and no
        // rescaling happens.
        if (orientation == HORIZONTAL) {
            val superRet = super.scrollHorizontallyBy(dx, recycler, state)
            applyCenterZoom()
            return superRet
        }
        return 0
    }

}
