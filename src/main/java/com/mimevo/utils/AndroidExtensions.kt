/*
 * Extension helpers for views and contexts: visibility toggles, gradient text shaders, dp-to-pixel
 * conversion, partial margin updates and toasts. The gradient helpers size the shader from the
 * text present when they are called, so they need calling again after the text changes.
 * clearGradient removes any shader they set.
 */
package com.mimevo.utils

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import product.customer.alfa.R

fun TextView.clearGradient(){
    paint.shader = null
}

fun View.hide(){
    visibility = View.GONE
}

fun TextView.applyThemeGradient(){
    // The gradient runs from (0,0) to (textWidth, textSize), so it spans the current text width
    // and one text height.
    val textWidth = paint.measureText(text.toString())
    val colors: IntArray

    // When the theme text colour equals the theme colour, the normal gradient pair is used.
    // Otherwise both stops are theme_text_color, which gives a solid fill.
    if (ResourcesCompat.getColor(resources, R.color.theme_text_color, null)
        == ResourcesCompat.getColor(resources, R.color.theme_color, null)) {
        colors = intArrayOf(ContextCompat.getColor(context, R.color.gradient_normal_start),
            ContextCompat.getColor(context, R.color.gradient_normal_end))
    } else {
        colors = intArrayOf(ContextCompat.getColor(context, R.color.theme_text_color),
            ContextCompat.getColor(context, R.color.theme_text_color))
    }

    val gradient = LinearGradient(0f, 0f, textWidth, textSize,
        colors, null, Shader.TileMode.REPEAT);

    paint.shader = gradient
}

fun TextView.applyGradient(colorStart: Int, colorEnd: Int){
    val textWidth = paint.measureText(text.toString())
    val gradient = LinearGradient(0f, 0f, textWidth, textSize,
        intArrayOf(ContextCompat.getColor(context, colorStart), ContextCompat.getColor(context, colorEnd)),
        null, Shader.TileMode.REPEAT);

    paint.shader = gradient
}

fun View.makeInvisible(){
    visibility = View.INVISIBLE
}

/**
 * The result truncates: 16 dp at density 2.0 gives 32 px, and 15 dp at 1.5 gives 22.5, stored as
 * 22.
 */
fun Int.toPixels(context: Context, unit: Int = TypedValue.COMPLEX_UNIT_DIP): Int{
    return TypedValue.applyDimension(unit, this.toFloat(), context.resources.displayMetrics).toInt()
}

/**
 * A null argument keeps that side's current margin. The layout params must be MarginLayoutParams,
 * or the cast throws.
 */
fun View.setMargins(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null){
    val marginLayoutParams = (layoutParams as ViewGroup.MarginLayoutParams)
    marginLayoutParams.setMargins(
        start ?: marginLayoutParams.marginStart,
        top ?: marginLayoutParams.topMargin,
        end ?: marginLayoutParams.marginEnd,
        bottom ?: marginLayoutParams.bottomMargin)
    // Assigning the params back makes the view apply the new margins.
    layoutParams = marginLayoutParams
}

/**
 * text is a string resource id, not a literal string.
 */
fun Context.showToast(text: Int){
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun View.show(){
    visibility = View.VISIBLE
}
