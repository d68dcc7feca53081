/*
 * Pairs a marker bitmap with the point that marks the map location.
 */
package product.clicklabs.jugnoo.utils

import android.graphics.Bitmap

class BitmapAndAnchor(bitmap : Bitmap, anchorX : Float, anchorY : Float) {
    val bitmap = bitmap
    val anchorX = anchorX
    val anchorY = anchorY
}
