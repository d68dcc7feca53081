/*
 * Renders map marker images off-screen: a drawable painted into a fixed-size bitmap, or an
 * inflated layout with a location pin and address text (plus an ETA block for pickups) drawn into
 * a bitmap. The layout creators clone the layout's ConstraintSet and reconnect the pin to the top
 * or bottom edge and the start or end edge according to the two direction arguments, with the text
 * on the far side of the pin. They shift the pin 6dp inward, lay the view out at the bitmap's size
 * and draw it. They return the bitmap with the pin's point as a fraction of its width and height.
 * createPickupEtaMarker hands off to createAddressMarker when there is no ETA.
 */
@file:JvmName("CustomMapMarkerCreatorKt")

package product.clicklabs.jugnoo.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import product.customer.alfa.R

/**
 * Paints circle_pickup into an 18dp square bitmap; if the drawable cannot be loaded the bitmap
 * stays transparent.
 */
fun Context.createPickupMarkerBitmap(): Bitmap {
    val markerSize = Utils.dpToPx(this, 18f)
    val circleDrawable = ContextCompat.getDrawable(
            this,
            R.drawable.circle_pickup
    )

    val marker = Bitmap.createBitmap(
            markerSize,
            markerSize,
            Bitmap.Config.ARGB_8888
    )
    circleDrawable?.setBounds(0, 0, markerSize, markerSize)
    circleDrawable?.draw(Canvas(marker))
    return marker
}

/**
 * Gives anchors as fractions of the bitmap size. For example, pickup with NORTH and EAST: anchorY
 * = dp(12+6) over dp(62), about 0.29, and anchorX = dp(12+6) over dp(163), about 0.11.
 */
fun Activity.createAddressMarker(address: String, northOrSouth: MapUtils.LocationDirection, eastOrWest: MapUtils.LocationDirection, addressEditable: Boolean = false, forPickup: Boolean): BitmapAndAnchor {
    val markerView = layoutInflater.inflate(R.layout.layout_marker_drop_address, null)
    val clRootMarker = markerView.findViewById(R.id.clRootMarker) as ConstraintLayout
    val tvMarkerAddress = markerView.findViewById(R.id.tvAddress) as TextView
    tvMarkerAddress.setTypeface(Fonts.appTypeface(this), Typeface.BOLD)
    tvMarkerAddress.text = address.normalizeAddress()
    val ivMark = markerView.findViewById(R.id.ivDropPoint) as ImageView
    val ivAddressDrawable = markerView.findViewById(R.id.ivAddressDrawable) as ImageView
    ivAddressDrawable.visibility = if (addressEditable) View.VISIBLE else View.GONE
    val markLP = ivMark.layoutParams
    val currentBitmapHeight: Int
    // dp from the marker image edge to its anchor point
    val markerHeightOffset: Float
    val markerWidthOffset: Float
    // The pickup circle is 24dp square with its anchor at the centre (12, 12). The drop pin is
    // 18x22dp with its anchor at the bottom middle (9 across, the full 22 down), so its tip marks
    // the spot.
    if (forPickup) {
        ivMark.setImageResource(R.drawable.circle_blue_pickup_location_point)
        markLP.width = Utils.dpToPx(this, 24f)
        markLP.height = Utils.dpToPx(this, 24f)
        currentBitmapHeight = Utils.dpToPx(this, 62f)
        markerHeightOffset = 12f
        markerWidthOffset = 12f
    } else {
        ivMark.setImageResource(R.drawable.ic_drop_location_red)
        markLP.width = Utils.dpToPx(this, 18f)
        markerHeightOffset = 22f
        markLP.height = Utils.dpToPx(this, 22f)
        currentBitmapHeight = Utils.dpToPx(this, 60f)
        markerWidthOffset = 9f
    }
    ivMark.layoutParams = markLP
    var currentBitmapWidth = Utils.dpToPx(this, 163f)
    // The pin is translated 6dp inward from the edges it is constrained to, so every anchor
    // formula below adds or subtracts the same 6dp.
    val markerOffsetNorthSouth = Utils.dpToPx(this, 6f).toFloat()
    var markerOffsetEastWest = markerOffsetNorthSouth

    val set = ConstraintSet()
    set.clone(clRootMarker)
    val anchorY: Float
    val markerTranslationY: Float
    when (northOrSouth) {
        // UNKNOWN is handled like NORTH: the pin sits at the top and the text sits below it.
        MapUtils.LocationDirection.NORTH, MapUtils.LocationDirection.UNKNOWN -> {
            set.connect(ivMark.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(tvMarkerAddress.id, ConstraintSet.TOP, ivMark.id, ConstraintSet.BOTTOM)
            // The pin starts at the top and moves 6dp down, so its anchor is its own offset plus
            // 6dp.
            anchorY = Utils.dpToPx(this, markerHeightOffset + 6f).toFloat()
            markerTranslationY = markerOffsetNorthSouth
        }
        MapUtils.LocationDirection.SOUTH -> {
            set.connect(ivMark.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            set.connect(tvMarkerAddress.id, ConstraintSet.BOTTOM, ivMark.id, ConstraintSet.TOP)
            // Bottom-aligned, the pin's top is 38dp down in both cases: 62−24 for pickup and 60−22
            // for drop. Subtracting 6 undoes the upward shift. Pickup: 12+38−6 = 44dp of 62. Drop:
            // 22+38−6 = 54dp of 60.
            anchorY = Utils.dpToPx(this, markerHeightOffset + 38f - 6f).toFloat()
            markerTranslationY = -markerOffsetNorthSouth
        }
        else -> {
            markerTranslationY = 0f
            anchorY = 0f
        }
    }
    val anchorX: Float
    when (eastOrWest) {
        MapUtils.LocationDirection.EAST -> {
            set.connect(ivMark.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(tvMarkerAddress.id, ConstraintSet.START, ivMark.id, ConstraintSet.END)
            anchorX = Utils.dpToPx(this, markerWidthOffset + 6f).toFloat()
        }
        MapUtils.LocationDirection.WEST -> {
            set.connect(ivMark.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            markerOffsetEastWest = -markerOffsetEastWest
            set.connect(tvMarkerAddress.id, ConstraintSet.END, ivMark.id, ConstraintSet.START)
            // Mirrors EAST from the right edge of the 163dp width. For the drop pin: 163−9−6 =
            // 148dp.
            anchorX = Utils.dpToPx(this, 163f - markerWidthOffset - 6f).toFloat()
        }
        else -> {
            set.connect(ivMark.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.connect(ivMark.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(tvMarkerAddress.id, ConstraintSet.END, ivMark.id, ConstraintSet.END)
            set.connect(tvMarkerAddress.id, ConstraintSet.START, ivMark.id, ConstraintSet.START)
            anchorX = Utils.dpToPx(this, 145f) / 2f
            currentBitmapWidth = Utils.dpToPx(this, 145f)
            markerOffsetEastWest = 0f
        }
    }
    set.applyTo(clRootMarker)
    // The translations are set after applyTo and before draw, so the shifted pin is what ends up
    // in the bitmap.
    ivMark.translationX = markerOffsetEastWest
    ivMark.translationY = markerTranslationY
    val markerBitmap = Bitmap.createBitmap(currentBitmapWidth, currentBitmapHeight, Bitmap.Config.ARGB_8888)
    val markerCanvas = Canvas(markerBitmap)
    // Measures and lays out the detached view at the full canvas size before drawing, because an
    // inflated view that was never attached has no size of its own.
    markerView.measure(markerCanvas.width, markerCanvas.height)
    markerView.layout(0, 0, markerCanvas.width, markerCanvas.height)
    markerView.draw(markerCanvas)
    // Dividing by the pixel size turns the anchors into the 0..1 fractions that BitmapAndAnchor
    // carries.
    return BitmapAndAnchor(markerBitmap, anchorX / (currentBitmapWidth).toFloat(), anchorY / (currentBitmapHeight).toFloat())
}

/**
 * Stretches the drawable to width×height pixels, so its aspect ratio is not kept. Both sizes must
 * be positive or Bitmap.createBitmap throws. If the drawable cannot be loaded, a transparent
 * bitmap is returned.
 */
fun Context.createDrawableBitmap(drawable: Int, width: Int, height: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(
            width,
            height, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    val markerDrawable = ContextCompat.getDrawable(this, drawable)
    markerDrawable?.setBounds(0, 0, bitmap.width, bitmap.height)
    markerDrawable?.draw(canvas)
    return bitmap
}

private fun String.normalizeAddress(): String {
    return this
}

fun Activity.createPickupEtaMarker(address: String, eta: String, northOrSouth: MapUtils.LocationDirection, eastOrWest: MapUtils.LocationDirection, addressEditable: Boolean): BitmapAndAnchor {
    // With an empty ETA this returns the plain pickup address marker. That path passes the address
    // as given, without the current-location substitution below.
    if (TextUtils.isEmpty(eta)) {
        return createAddressMarker(address, northOrSouth, eastOrWest, addressEditable, true)
    }
    val markerView = layoutInflater.inflate(R.layout.layout_marker_pickup_eta_address, null)
    val clRootMarker = markerView.findViewById(R.id.clRootMarker) as ConstraintLayout
    val tvMarkerAddress = markerView.findViewById(R.id.tvAddress) as TextView
    tvMarkerAddress.setTypeface(Fonts.appTypeface(this), Typeface.BOLD)
    // An empty address is shown as the current-location string.
    val addressText = if (TextUtils.isEmpty(address)) getString(R.string.home_screen_tv_current_location) else address
    tvMarkerAddress.text = addressText.normalizeAddress()
    val tvMarkerEta = markerView.findViewById(R.id.tvEta) as TextView
    tvMarkerEta.typeface = Fonts.appTypeface(this)
    tvMarkerEta.text = eta
    // Appends the upper-cased minutes label on a second line at 80% of the ETA's text size.
    val minText = getString(R.string.min).toUpperCase()
    val spannableString = SpannableStringBuilder(minText)
    spannableString.setSpan(RelativeSizeSpan(0.8f), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    tvMarkerEta.append("\n")
    tvMarkerEta.append(spannableString)

    val ivMark = markerView.findViewById(R.id.ivPickupPoint) as ImageView
    val ivAddressDrawable = markerView.findViewById(R.id.ivAddressDrawable) as ImageView
    ivAddressDrawable.visibility = if (addressEditable) View.VISIBLE else View.GONE
    // The pin's size comes from the layout unchanged. The bitmap is 207x62dp, or 183dp wide when
    // centred.
    var currentBitmapWidth = Utils.dpToPx(this, 207f)
    val currentBitmapHeight = Utils.dpToPx(this, 62f)
    val markerOffsetNorthSouth = Utils.dpToPx(this, 6f).toFloat()
    var markerOffsetEastWest = markerOffsetNorthSouth
    val set = ConstraintSet()
    set.clone(clRootMarker)
    val anchorY: Float
    val markerTranslationY: Float
    // Only NORTH puts the pin at the top. SOUTH, UNKNOWN and every other value put it at the
    // bottom, unlike createAddressMarker, which treats UNKNOWN as NORTH. The anchor values 18dp
    // and 44dp equal what createAddressMarker computes for its 24dp pickup pin.
    when (northOrSouth) {
        MapUtils.LocationDirection.NORTH -> {
            set.connect(ivMark.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(tvMarkerEta.id, ConstraintSet.TOP, ivMark.id, ConstraintSet.BOTTOM)
            set.connect(tvMarkerAddress.id, ConstraintSet.TOP, ivMark.id, ConstraintSet.BOTTOM)
            anchorY = Utils.dpToPx(this, 18f).toFloat()
            markerTranslationY = markerOffsetNorthSouth
        }
        else -> {
            set.connect(ivMark.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            markerTranslationY = -markerOffsetNorthSouth
            set.connect(tvMarkerEta.id, ConstraintSet.BOTTOM, ivMark.id, ConstraintSet.TOP)
            set.connect(tvMarkerAddress.id, ConstraintSet.BOTTOM, ivMark.id, ConstraintSet.TOP)
            anchorY = Utils.dpToPx(this, 44f).toFloat()
        }
    }
    val anchorX: Float
    when (eastOrWest) {
        MapUtils.LocationDirection.EAST -> {
            // Left to right: pin, ETA, address. The anchor is 12+6 = 18dp from the start.
            set.connect(ivMark.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(tvMarkerEta.id, ConstraintSet.START, ivMark.id, ConstraintSet.END)
            set.connect(tvMarkerAddress.id, ConstraintSet.START, tvMarkerEta.id, ConstraintSet.END)
            anchorX = Utils.dpToPx(this, 18f).toFloat()
        }
        MapUtils.LocationDirection.WEST -> {
            // Left to right: ETA, address, pin. The anchor mirrors EAST: 207−18 = 189dp.
            set.connect(ivMark.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            markerOffsetEastWest = -markerOffsetEastWest
            set.connect(tvMarkerEta.id, ConstraintSet.END, tvMarkerAddress.id, ConstraintSet.START)
            set.connect(tvMarkerAddress.id, ConstraintSet.END, ivMark.id, ConstraintSet.START)
            anchorX = Utils.dpToPx(this, 189f).toFloat()
        }

        else -> {
            // Pins both sides of the pin to the parent and chains ETA then address across the
            // pin's width. The bitmap narrows to 183dp, with the anchor at its middle and no
            // sideways shift.
            set.connect(ivMark.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.connect(ivMark.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(tvMarkerEta.id, ConstraintSet.END, tvMarkerAddress.id, ConstraintSet.START)
            set.connect(tvMarkerEta.id, ConstraintSet.START, ivMark.id, ConstraintSet.START)
            set.connect(tvMarkerAddress.id, ConstraintSet.END, ivMark.id, ConstraintSet.END)
            set.connect(tvMarkerAddress.id, ConstraintSet.START, tvMarkerEta.id, ConstraintSet.END)
            anchorX = Utils.dpToPx(this, 183f) / 2f
            currentBitmapWidth = Utils.dpToPx(this, 183f)
            markerOffsetEastWest = 0f
        }
    }
    set.applyTo(clRootMarker)
    ivMark.translationX = markerOffsetEastWest
    ivMark.translationY = markerTranslationY

    val markerBitmap = Bitmap.createBitmap(currentBitmapWidth, currentBitmapHeight, Bitmap.Config.ARGB_8888)
    val markerCanvas = Canvas(markerBitmap)
    markerView.measure(markerCanvas.width, markerCanvas.height)
    markerView.layout(0, 0, markerCanvas.width, markerCanvas.height)
    markerView.draw(markerCanvas)
    // Same fraction conversion as createAddressMarker, using this marker's own bitmap size.
    return BitmapAndAnchor(markerBitmap, anchorX / currentBitmapWidth.toFloat(), anchorY / currentBitmapHeight.toFloat())
}
