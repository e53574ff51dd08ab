/*
 * Launches MainActivity and checks that it opens on today's current hour, as set by the default
 * hour times, with the matching bar title and a rendered page.
 */
package ru.zaltanix.breviary

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.zaltanix.breviary.databinding.BarAndContentBinding
import ru.zaltanix.breviary.util.Date
import ru.zaltanix.liturgy.LiturgyHours
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestBase() {

    @Test
    fun startsOnTodaysCurrentHourWithItsText() {
        val hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // the default hour times: lauds 3:00 (replaced by the intro), daytime 11, lectio 14,
        // vespers 17, compline 22; before 3:00 it is still yesterday's compline
        val hour = when {
            hourOfDay < 3 -> 5
            hourOfDay < 11 -> 0
            hourOfDay < 14 -> 3
            hourOfDay < 17 -> 1
            hourOfDay < 22 -> 4
            else -> 5
        }
        // Between 0:00 and 2:59 the page belongs to the previous day's compline.
        val date = if (hourOfDay < 3) Date().addDays(-1) else Date()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val bar = BarAndContentBinding.bind(activity.findViewById(R.id.bar_and_content))
        assertEquals("$date\n${LiturgyHours.hourName(hour)}", bar.barTitle.text.toString())
        val page = shadowOf(activity.currentWebView).lastLoadDataWithBaseURL
        // Pages load with the HTML asset folder as their base, so the relative day.css link
        // resolves.
        assertEquals("file:///android_asset/html/", page.baseUrl)
        assertTrue(page.data, page.data.contains("<h2 class='hour'>"))
        assertTrue(page.data.contains("href='day.css'"))
        assertFalse(page.data.contains("Ошибка"))
    }
}
