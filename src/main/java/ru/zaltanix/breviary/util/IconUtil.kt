/*
 * Static helpers for drawables and colors: loading a resource as a tinted drawable, loading a
 * vector drawable through the compat loader below Lollipop, and darkening a color.
 */
package ru.zaltanix.breviary.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class IconUtil {

    companion object {

        fun tintDrawable(id: Int, tint: Int, context: Context): Drawable {
            // The !! throws if the id yields no drawable.
            val drawable = ResourcesCompat.getDrawable(context.resources, id, null)!!
            // Wrapping lets DrawableCompat apply the tint on API levels without native drawable
            // tinting.
            val wrappedDrawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(wrappedDrawable, tint)
            return wrappedDrawable
        }

        fun vectorDrawable(ctx: Context, id: Int): Drawable? =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                VectorDrawableCompat.create(ctx.resources, id, ctx.theme)
            } else {
                ContextCompat.getDrawable(ctx, id)
            }

        fun darkerColor(color: Int): Int {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            // Scaling the HSV value by 0.8 keeps hue and saturation; for example, value 1.0
            // becomes 0.8 and 0.5 becomes 0.4.
            hsv[2] *= 0.8f
            return Color.HSVToColor(hsv)
        }
    }
}
