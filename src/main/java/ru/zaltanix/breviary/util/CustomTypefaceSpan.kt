/*
 * A text span that sets its Typeface on the paint for both drawing and measuring, so layout uses
 * the same font that is drawn.
 */
package ru.zaltanix.breviary.util

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

internal class CustomTypefaceSpan(private val typeFace: Typeface) : TypefaceSpan("") {

    override fun updateDrawState(paint: TextPaint) {
        applyFont(paint);
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyFont(paint);
    }

    private fun applyFont(paint: TextPaint) {
        paint.setTypeface(typeFace);
    }

}
