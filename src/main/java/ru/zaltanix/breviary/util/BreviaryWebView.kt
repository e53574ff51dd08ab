/*
 * A WebView that turns wide horizontal flings into page navigation on the shared RootViewModel.
 * Every touch goes first to a gesture detector, which reports back to this view as its listener.
 * Only onFling acts, and every callback returns false, so touches still reach the WebView's own
 * scrolling and clicks. Each constructor passes a context adjusted by fixedContext to the
 * superclass, then builds the detector and records the screen width.
 */
package ru.zaltanix.breviary.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView

import androidx.core.view.GestureDetectorCompat

import kotlin.math.abs

import ru.zaltanix.breviary.viewmodel.RootViewModel

class BreviaryWebView : WebView, GestureDetector.OnGestureListener {

    companion object {

        val Context.fixedContext: Context get() {
            // On API 21-22 the WebView gets a context with a fresh configuration
            val sdk = Build.VERSION.SDK_INT
            return if (sdk in 21..22) createConfigurationContext(Configuration()) else this
        }

    }

    constructor(context: Context) : super(context.fixedContext) {
        gestureDetector = GestureDetectorCompat(this.context.fixedContext, this)
        screenWidth = Resources.getSystem().displayMetrics.widthPixels
    }

    constructor(context: Context, attrs: AttributeSet) : super(context.fixedContext, attrs) {
        gestureDetector = GestureDetectorCompat(this.context.fixedContext, this)
        screenWidth = Resources.getSystem().displayMetrics.widthPixels
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context.fixedContext, attrs, defStyleAttr) {
        gestureDetector = GestureDetectorCompat(this.context.fixedContext, this)
        screenWidth = Resources.getSystem().displayMetrics.widthPixels
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context.fixedContext, attrs, defStyleAttr, defStyleRes) {
        gestureDetector = GestureDetectorCompat(this.context.fixedContext, this)
        screenWidth = Resources.getSystem().displayMetrics.widthPixels
    }

    private val gestureDetector : GestureDetectorCompat
    /**
     * This is the full display width in pixels from the system resources, not the width of this
     * view. onFling compares the swipe distance with a third of it.
     */
    private val screenWidth : Int
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The WebView handles the event whenever the detector returns false.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    override fun onFling(ev1: MotionEvent?, ev2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        if (ev1 != null && ev2 != null) {
            val dx = ev2.x - ev1.x
            val dy = ev2.y - ev1.y
            // The swipe must be mostly horizontal and longer than a third of the screen. With a
            // width of 1080, dx = -400 and dy = 100 passes both tests (400 > 300 and 400 > 360)
            // and moves to the next page. dx = 300 fails the width test.
            if (abs(dx) > 3 * abs(dy) && abs(dx) > screenWidth / 3) {
                val model = RootViewModel.get(context)
                // A finger moving left gives a negative dx and calls next; moving right calls
                // previous.
                if (dx < 0)
                    model.next() else model.previous()
            }
        }
        return false
    }

    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {
    }

}
