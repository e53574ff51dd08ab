package ru.zaltanix.breviary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.zaltanix.breviary.databinding.BarAndContentBinding
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start under Robolectric, as its host does it: creates the application and
 * MainActivity from the real manifest, resources and data, prints the bar's title and the text of
 * the hour in the web view, and saves a screenshot to target/screenshot.png.
 * Run with: mvn -B test -Dtest=StartApp (not part of the default test run).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val bar = BarAndContentBinding.bind(activity.findViewById(R.id.bar_and_content))
        val html = shadowOf(activity.currentWebView).lastLoadDataWithBaseURL.data
        val text = html.replace(Regex("<(style|script)[^>]*>.*?</\\1>", RegexOption.DOT_MATCHES_ALL), "")
            .replace(Regex("<[^>]*>"), "\n").replace(Regex("\n\\s*\n+"), "\n").trim()
        println("==== " + bar.barTitle.text.toString().replace("\n", " — ") + " ====")
        println(text)

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(File("target/screenshot.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screenshot.png")
    }
}
