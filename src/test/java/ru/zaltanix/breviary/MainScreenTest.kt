/*
 * Checks the main screen with MainActivity hosted by Robolectric. State is read back from
 * RootViewModel, the shared preferences and the HTML last loaded into the visible WebView. The
 * tests cover first-start unpacking, version matching, and the reinstall dialog when unpacking
 * fails. They also cover how the date and hour follow the clock and hour times, and moving by bar
 * buttons, swipes, the hours menu, today and resume. Volume-key paging and in-page text variants
 * are checked last. The helpers take the activity explicitly and bind the layout from
 * drawer_layout.
 */
package ru.zaltanix.breviary

import android.content.Context
import android.view.KeyEvent
import android.view.MotionEvent
import android.webkit.WebView
import androidx.appcompat.widget.PopupMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import ru.zaltanix.breviary.databinding.ActivityMainBinding
import ru.zaltanix.breviary.model.DataModel
import ru.zaltanix.breviary.util.AppUtil
import ru.zaltanix.breviary.util.Date
import ru.zaltanix.breviary.util.Time
import ru.zaltanix.breviary.viewmodel.RootViewModel
import ru.zaltanix.liturgy.LiturgyHours
import java.io.File

/** What the main screen does, driven from MainActivity as the host runs it. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTestBase() {
    private fun start() = startMain()

    /**
     * The HTML most recently loaded into the visible WebView, read through its shadow.
     */
    private fun page(activity: MainActivity) = shadowOf(activity.currentWebView).lastLoadDataWithBaseURL.data

    private fun binding(activity: MainActivity) = ActivityMainBinding.bind(activity.findViewById(R.id.drawer_layout))

    private fun title(activity: MainActivity) = binding(activity).barAndContent.barTitle.text.toString()

    @Test
    fun dataIsUnpackedOnceOnFirstStart() {
        val activity = start().get()
        // First start records the data version it unpacked.
        assertEquals("3.0", prefs.getString("app_data_version", null))
        val strings = File(AppUtil.dataDir(context), "strings.bin")
        assertTrue(strings.exists())
        strings.delete()
        // With app_data_version already stored, isDataReady does not unpack again, so the deleted
        // file stays missing.
        assertTrue(DataModel(context).isDataReady())
        assertFalse(strings.exists())
        assertTrue(page(activity).contains("<h2 class='hour'>"))
    }

    @Test
    fun versionMatching() {
        val data = DataModel(context)
        // The results fit a count of matching leading dot-separated parts: 1.2.3 and 1.4 share
        // one, 1.2 and 1.2.9 share two, and an empty version shares none.
        assertEquals(1, data.matchVersions("1.2.3", "1.4"))
        assertEquals(2, data.matchVersions("1.2", "1.2.9"))
        assertEquals(0, data.matchVersions("", "3.0"))
        // The data's major version 261217 reads as the date 2026-12-17.
        assertEquals(listOf(2026, 12, 17), data.getDataVersionDate().toList())
        assertEquals(261217, data.getDataMajVersionInt())
    }

    @Test
    fun missingDataShowsReinstallDialog() {
        // the data folder can't be written: unpacking fails and the data is not ready
        val dir = File(AppUtil.dataDir(context))
        dir.deleteRecursively()
        // A plain file where the folder should be, so the folder can't be created and unpacking
        // fails.
        dir.writeText("")
        start()
        val dialog = ShadowAlertDialog.getShownDialogs().map { shadowOf(it as android.app.AlertDialog) }
        assertTrue(dialog.any { it.message == context.getString(R.string.txt_reinstall) })
    }

    @Test
    fun dateAndHourComeFromTheClockAndHourTimes() {
        val rvm = RootViewModel.get(context)
        // lauds (the day's first hour) at 0:00 and the rest at 23:59: it is today and lauds' time
        for (h in listOf(3, 1, 4, 5)) rvm.settings.setHourTime(h, Time(23, 59))
        rvm.settings.setHourTime(2, Time(0, 0))
        // today() recomputes both the date and the hour from the clock and the hour times.
        rvm.today()
        assertEquals(Date(), rvm.date)
        assertEquals(0, rvm.hour)          // with startWithIntro the first hour is the intro
        rvm.settings.startWithIntro = false
        rvm.today()
        // Without the intro the same moment gives lauds, hour 2, itself.
        assertEquals(2, rvm.hour)
        // before the first hour's time it is still yesterday
        rvm.settings.setHourTime(2, Time(23, 59))
        rvm.today()
        assertEquals(Date().addDays(-1), rvm.date)
    }

    @Test
    fun barButtonsMoveThroughTheHoursAndDays() {
        val activity = start().get()
        val rvm = RootViewModel.get(activity)
        val bar = binding(activity).barAndContent
        val today = rvm.date
        // Compline, hour 5, is last in hoursList. Next from it crosses to the following day's
        // first hour, the intro 0.
        rvm.hour = 5
        idle()
        bar.barButtonNext.performClick()
        assertEquals(today.addDays(1), rvm.date)
        assertEquals(0, rvm.hour)
        assertEquals("${today.addDays(1)}\n${LiturgyHours.hourName(0)}", title(activity))
        assertTrue(page(activity), page(activity).contains("<h2 class='hour'>Предначинание</h2>"))
        bar.barButtonNext.performClick()
        assertEquals(2, rvm.hour)          // the hours' order: intro, lauds, daytime, lectio, vespers, compline
        bar.barButtonPrevious.performClick()
        // Two steps back from lauds pass through the intro and across midnight to the previous
        // day's compline.
        bar.barButtonPrevious.performClick()
        assertEquals(today, rvm.date)
        assertEquals(5, rvm.hour)
        assertTrue(page(activity).contains("<h2 class='hour'>Повечерие"))
    }

    @Test
    fun flingHoursMenuTodayAndResumeMove() {
        val controller = start()
        val activity = controller.get()
        val rvm = RootViewModel.get(activity)
        val today = rvm.date
        val hour = rvm.hour
        // The hour after the current one in hoursList, wrapping with the modulo: from index 5 of
        // 6, (5 + 1) % 6 = 0.
        val next = rvm.hoursList[(rvm.hoursList.indexOf(hour) + 1) % rvm.hoursList.size]
        // a swipe to the left shows the next page, to the right the previous one
        activity.currentWebView.let { (it as ru.zaltanix.breviary.util.BreviaryWebView).onFling(
            MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900f, 300f, 0),
            MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100f, 310f, 0), -5000f, 0f) }
        assertEquals(next, rvm.hour)
        // the hours menu is built on each tap with the current hour checked
        binding(activity).barAndContent.barButtonHours.performClick()
        // hoursMenu is read by reflection because the popup is built inside the activity on each
        // tap.
        val menu = (MainActivity::class.java.getDeclaredField("hoursMenu").apply { isAccessible = true }
            .get(activity) as PopupMenu).menu
        assertEquals(rvm.hoursList.size, menu.size())
        val checked = (0 until menu.size()).map { menu.getItem(it) }.single { it.isChecked }
        assertEquals(LiturgyHours.hourName(next), checked.title)
        // The sixth item selects hoursList[5]; onMenuItemClick returns true once it has handled
        // the click.
        assertTrue(activity.onMenuItemClick(menu.getItem(5)))
        assertEquals(rvm.hoursList[5], rvm.hour)
        assertTrue(page(activity).contains(LiturgyHours.hourName(rvm.hoursList[5])))
        // "today" goes back to the current date and hour
        rvm.date = today.addDays(3)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_today))
        assertEquals(today, rvm.date)
        assertEquals(hour, rvm.hour)
        // back after a short break: the page stays; after an hour away: today
        rvm.date = today.addDays(3)
        controller.pause().resume()
        assertEquals(today.addDays(3), rvm.date)
        controller.pause()
        // timeLastClosed is set two hours back, past the one-hour limit, so this resume returns to
        // today.
        RootViewModel::class.java.getDeclaredField("timeLastClosed").apply { isAccessible = true }
            .set(rvm, System.currentTimeMillis() - 2 * 60 * 60 * 1000L)
        controller.resume()
        assertEquals(today, rvm.date)
    }

    @Test
    fun volumeKeysPageUnlessSpeaking() {
        val activity = start().get()
        for (code in listOf(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP)) {
            // Both keys are consumed on down and on up while nothing is being spoken.
            assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)))
            assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)))
        }
        // while speaking the keys keep their own role
        RootViewModel.get(activity).speech.isSpeaking = true
        // false hands the key back to the system.
        assertFalse(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)))
    }

    @Test
    fun variantChosenInThePageIsStoredAndShown() {
        val activity = start().get()
        val rvm = RootViewModel.get(activity)
        rvm.hour = 2
        idle()
        // Variant 2 of the first hymn is hidden until chosen.
        assertTrue(page(activity).contains("<p id='hymn_1_2' class='hymn' style='display:none'>"))
        // The key is the hymn text's hashCode in upper-case hex, an underscore, and the variant
        // number 2.
        val key = String.format("%X_%d", "Первый гимн".hashCode(), 2)
        // A value that is not a variant number stores nothing.
        rvm.jsSelector.onSelect(key, "x")
        assertEquals(null, prefs.getString("text_selector_2", null))
        rvm.jsSelector.onSelect(key, "2")
        // Stored under text_selector_ followed by the hour, as key=value.
        assertEquals("$key=2", prefs.getString("text_selector_2", null))
        rvm.hour = 3
        // Switching away and back renders hour 2 again, now with the chosen variant shown.
        rvm.hour = 2
        assertTrue(page(activity).contains("<p id='hymn_1_2' class='hymn' >"))
        // the choice belongs to its hour
        rvm.hour = 4
        assertTrue(page(activity).contains("<p id='hymn_1_2' class='hymn' style='display:none'>"))
    }
}
