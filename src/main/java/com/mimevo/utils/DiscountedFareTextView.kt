/*
 * Text view that draws its text struck through, by adding the strike flag to its paint once at
 * construction.
 */
package com.mimevo.utils

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows a fare before its discount: the text is struck through.
 */
class DiscountedFareTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }
}
