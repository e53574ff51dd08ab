/*
 * Draws one square day of the calendar: its day number, a thin shadowed border, and a red inner
 * frame when the day is today. The assigned background is kept in viewColor, apart from the color
 * shown on screen. Press animations darken the cell from that stored color and fade back to it. A
 * tap is reported through onClicked only when the finger lifts without having left the cell.
 */
package ru.zaltanix.breviary.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import ru.zaltanix.breviary.R
import ru.zaltanix.breviary.util.Date
import ru.zaltanix.breviary.util.IconUtil

class CalendarViewCell(context: Context): TextView(context) {
    /**
     * Setting a new date refreshes the day number and recomputes isToday by comparing it with a
     * fresh Date().
     */
    var date: Date? = null
        set(value) {
            if (field != value) {
                field = value
                text = value?.dayOfMonth().toString()
                isToday = value == Date()
            }
        }

    var onClicked: ((Date) -> Unit)? = null

    private var isToday = false
    /**
     * Holds the assigned color; the setter calls super directly because the override below only
     * updates this field.
     */
    private var viewColor: Int = -1
        set(value) {
            if (field != value) {
                field = value
                super.setBackgroundColor(value)
            }
        }

    init {
        // The software layer lets the border paint's shadow layer render on shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        gravity = Gravity.CENTER
    }

    /**
     * Routes every outside color change into viewColor, so press animations know which color to
     * return to.
     */
    override fun setBackgroundColor(color: Int) {
        viewColor = color
    }

    fun setForegroundColor(color: Int) {
        setTextColor(color)
    }

    private var activeTouch = false

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activeTouch = true
                animateToColor(viewColor, IconUtil.darkerColor(viewColor))
            }
            MotionEvent.ACTION_MOVE -> {
                // Dragging outside the bounds fades the cell back and clears activeTouch, so the
                // later ACTION_UP reports no tap.
                if (activeTouch
                    && ((event.x.toInt() < 0 || event.x.toInt() > width)
                            || (event.y.toInt() < 0 || event.y.toInt() > height))) {
                    activeTouch = false
                    animateToColor(IconUtil.darkerColor(viewColor), viewColor)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (activeTouch) {
                    activeTouch = false
                    date?.let { onClicked?.invoke(it) }
                    animateToColor(IconUtil.darkerColor(viewColor), viewColor)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // A parent that takes the gesture over cancels the tap like dragging out does.
                if (activeTouch) {
                    activeTouch = false
                    animateToColor(IconUtil.darkerColor(viewColor), viewColor)
                }
            }
        }
        // Always consuming the event keeps MOVE, UP and CANCEL coming after DOWN.
        return true
    }

    private fun animateToColor(colorFrom: Int, colorTo: Int) {
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        colorAnimation.duration = resources.getInteger(R.integer.animation_duration).toLong()
        // Animated frames call super and skip viewColor, so the stored color is never replaced by
        // an in-between shade.
        colorAnimation.addUpdateListener { animator -> super.setBackgroundColor(animator.animatedValue as Int) }
        colorAnimation.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The -1 keeps the right and bottom edges of the stroke inside the canvas.
        canvas.drawRect(0f, 0f, canvas.width.toFloat() - 1f, canvas.height.toFloat() - 1f, borderPaint)
        // Inset by 4 px so the today frame sits inside the border without covering it.
        if (isToday) canvas.drawRect(4f, 4f, canvas.width.toFloat() - 4f, canvas.height.toFloat() - 4f, todayPaint)
    }

    companion object {
        private val borderPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.LTGRAY
            strokeWidth = 2f
            setShadowLayer(1f, 1f, 1f, Color.GRAY)
        }
        private val todayPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.RED
            strokeWidth = 3f
        }
    }
}
