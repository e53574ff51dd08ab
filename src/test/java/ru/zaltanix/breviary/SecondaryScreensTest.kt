/*
 * Reaches each secondary screen as a user does, mostly from a drawer item through choose. The
 * started activity is picked up with started() and its layout is bound from root(). The tests
 * cover editing hour times and the hour order that results, and the calendar's colours, paging and
 * year picker. They also cover the action bar on secondary screens, the About text and its links,
 * donations, the privacy consent and its effect on analytics and crash reporting, bug-report mail,
 * and links to other apps. BillingAnswer.set chooses the purchase state the donate flow receives,
 * and the @After step puts it back so no test leaves a paid or pending state behind.
 */
package ru.zaltanix.breviary

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.BillingAnswer
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTimePickerDialog
import ru.zaltanix.breviary.databinding.ActivityAboutBinding
import ru.zaltanix.breviary.databinding.ActivityCalendarBinding
import ru.zaltanix.breviary.databinding.ActivityDonateBinding
import ru.zaltanix.breviary.databinding.ActivityHoursTimeBinding
import ru.zaltanix.breviary.model.Settings
import ru.zaltanix.breviary.util.AppUtil
import ru.zaltanix.breviary.util.Date
import ru.zaltanix.breviary.util.Time
import ru.zaltanix.breviary.view.CalendarViewCell
import ru.zaltanix.breviary.viewmodel.RootViewModel
import java.io.File

/** The screens and dialogs reached from the main screen, as a user reaches them. */
@RunWith(RobolectricTestRunner::class)
class SecondaryScreensTest : AppTestBase() {

    @After
    fun unpaid() = BillingAnswer.set(Purchase.PurchaseState.UNSPECIFIED_STATE)

    /**
     * Casts without a null check, so it is only called after a dialog has been shown.
     */
    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog


    @Test
    fun hourTimes() {
        startMain()
        choose(R.id.nav_hour_times)
        val screen = started(activity, HoursTimeActivity::class.java).get()
        val hours = ActivityHoursTimeBinding.bind(root(screen))
        val list = hours.hoursListView
        // Each row of the adapter is a map holding a name and a time.
        fun row(i: Int) = list.adapter.getItem(i) as Map<*, *>
        assertEquals("Утреня", row(0)["name"])
        assertEquals("начало в 03:00", row(0)["time"])
        assertEquals("Повечерие", row(4)["name"])

        // compline moved past midnight counts as next day and stays last
        list.performItemClick(null, 4, 4)
        val picker = ShadowTimePickerDialog.getLatestDialog() as TimePickerDialog
        assertEquals(22, shadowOf(picker).hourOfDay)
        assertTrue(shadowOf(picker).is24HourView)
        picker.updateTime(1, 30)
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
        assertEquals("начало в 01:30", row(4)["time"])
        // lectio moved before lauds comes first
        list.performItemClick(null, 2, 2)
        (ShadowTimePickerDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(2, 0)
            getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
        }
        // Sorted by effective start: hour 1 at 2:00 now leads, and compline at 1:30 stays last as
        // the next day's. The default order 2, 3, 1, 4, 5 has become 1, 2, 3, 4, 5.
        assertEquals(listOf(1, 2, 3, 4, 5), Settings(context).hourTimes.map { it.hour })
        // hoursList puts the intro 0 ahead of the sorted hours.
        assertEquals(listOf(0, 1, 2, 3, 4, 5), RootViewModel.get(context).hoursList)

        hours.startWithIntro.performClick()
        assertFalse(Settings(context).startWithIntro)
        (hours.root.getChildAt(2) as Button).performClick()   // "default"
        // The default button also restores compline's 22:00 and the order 0, 2, 3, 1, 4, 5.
        assertTrue(Settings(context).startWithIntro)
        assertEquals("начало в 22:00", row(4)["time"])
        assertEquals(listOf(0, 2, 3, 1, 4, 5), RootViewModel.get(context).hoursList)
    }

    private fun cells(binding: ActivityCalendarBinding): List<CalendarViewCell> {
        val pager = binding.calendarView.findViewById<android.widget.ViewSwitcher>(R.id.calendar_pager)
        val grid = pager.currentView as GridLayout
        // Only visible cells count, so the list holds the shown month's weeks; the pager's
        // currentView is the page on screen.
        return (0 until grid.childCount).map { grid.getChildAt(it) as CalendarViewCell }.filter { it.visibility == View.VISIBLE }
    }

    /**
     * Assumes each cell's background is a plain ColorDrawable.
     */
    private fun color(cell: CalendarViewCell) = (cell.background as ColorDrawable).color

    @Test
    fun calendar() {
        startMain()
        val rvm = RootViewModel.get(activity)
        choose(R.id.nav_calendar)
        val controller = started(activity, CalendarActivity::class.java)
        val screen = controller.get()
        val binding = ActivityCalendarBinding.bind(root(screen))
        val calendar = binding.calendarView
        // Months here are zero-based: (2026, 11, 15) is shown as December 2026.
        calendar.date = Date(2026, 11, 15)
        val title = { (calendar.findViewById<android.widget.TextSwitcher>(R.id.title_switcher).currentView as TextView).text.toString() }
        assertEquals("Декабрь 2026", title())
        val days = cells(binding)
        // the grid starts on the Sunday row of the 1st (a Tuesday): Nov 29
        assertEquals(Date(2026, 10, 29), days[0].date)
        // Five rows of seven run from Nov 29 to Jan 2: 2 November days, 31 December days and 2
        // January days.
        assertEquals(35, days.size)
        val res = screen.resources
        // Days outside the month get the disabled colour. days[2] is Dec 1 because the grid starts
        // two days earlier.
        assertEquals(res.getColor(R.color.disabled), color(days[0]))
        assertEquals(res.getColor(R.color.violet), color(days[2]))      // Dec 1, Advent
        assertEquals(res.getColor(R.color.yellow), color(days[26]))     // Dec 25, Christmas
        // The Christmas number is red, and an ordinary day's number is black.
        assertEquals(res.getColor(R.color.color_accent_red), days[26].currentTextColor)
        assertEquals(res.getColor(android.R.color.black), days[3].currentTextColor)
        calendar.date = Date(2026, 6, 15)
        assertEquals(res.getColor(R.color.lgreen), color(cells(binding)[20]))

        val shownPage = calendar.findViewById<android.widget.ViewSwitcher>(R.id.calendar_pager).displayedChild
        calendar.findViewById<ImageButton>(R.id.next_month).performClick()
        assertEquals("Август 2026", title())
        // Paging flips the switcher between its two children, so displayedChild alternates between
        // 0 and 1.
        assertEquals(1 - shownPage, calendar.findViewById<android.widget.ViewSwitcher>(R.id.calendar_pager).displayedChild)
        calendar.findViewById<ImageButton>(R.id.previous_month).performClick()
        calendar.findViewById<ImageButton>(R.id.previous_month).performClick()
        assertEquals("Июнь 2026", title())

        // the year picker: cancel changes nothing, apply keeps the month at day 1
        calendar.findViewById<View>(R.id.title_switcher).performClick()
        latestDialog().findViewById<View>(R.id.next_year).performClick()
        latestDialog().findViewById<Button>(R.id.cancel_action).performClick()
        // Cancel leaves the date at June 15 (month 5) even after a year step.
        assertEquals(Date(2026, 5, 15), calendar.date)
        calendar.findViewById<View>(R.id.title_switcher).performClick()
        latestDialog().findViewById<View>(R.id.next_year).performClick()
        latestDialog().findViewById<View>(R.id.next_year).performClick()
        assertEquals("2028", latestDialog().findViewById<TextView>(R.id.year_text).text.toString())
        latestDialog().findViewById<Button>(R.id.apply_action).performClick()
        // Two year steps and apply give 2028, still June, with the day reset to 1.
        assertEquals(Date(2028, 5, 1), calendar.date)

        // a tap on a day shows that date on the main screen and closes the calendar
        calendar.date = Date(2026, 11, 1)
        val cell = cells(binding).first { it.date == Date(2026, 11, 25) }
        // The cell is given bounds so the touch at 50,50 falls inside it. The down and up events
        // that follow make a tap.
        cell.layout(0, 0, 100, 100)
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50f, 50f, 0))
        // The tap sets the date of the shared view model, finishes the calendar, and the main page
        // then shows Christmas.
        assertEquals(Date(2026, 11, 25), rvm.date)
        assertTrue(screen.isFinishing)
        assertTrue(page.contains("Торжество. Рождество"))
    }

    @Test
    fun screensHaveTheWindowsActionBar() {
        startMain()
        // the main screen keeps its own toolbar with the drawer toggle
        assertNotNull(binding.barAndContent.toolbar.menu.findItem(R.id.action_today))
        assertTrue(binding.barAndContent.toolbar.navigationIcon is DrawerArrowDrawable)
        // The main screen has no window action bar; its own toolbar carries the today action and
        // the drawer arrow.
        assertNull(activity.findViewById(R.id.action_bar))

        val rvm = RootViewModel.get(activity)
        choose(R.id.nav_calendar)
        val screen = started(activity, CalendarActivity::class.java).get()
        // Secondary screens use the window's action bar, found by its id.
        val bar = screen.findViewById<Toolbar>(R.id.action_bar)
        assertTrue(screen.supportActionBar!!.isShowing)
        val binding = ActivityCalendarBinding.bind(root(screen))
        binding.calendarView.date = Date(2028, 5, 1)
        // "Сегодня" in the bar moves the calendar only
        val shown = rvm.date
        // The bar's Сегодня item is found by its label.
        val today = ArrayList<View>().also { bar.findViewsWithText(it, "Сегодня", View.FIND_VIEWS_WITH_TEXT) }
        today.single().performClick()
        assertEquals(Date(), binding.calendarView.date)
        assertEquals(shown, rvm.date)
        // Exactly one visible cell has isToday set, and its date is today.
        assertEquals(Date(), cells(binding).single { org.robolectric.util.ReflectionHelpers.getField<Boolean>(it, "isToday") }.date)
        // the bar's close button finishes the screen
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun about() {
        startMain()
        // patch ids are the date of the patched texts
        File(AppUtil.dataDir(context), "version.info").writeText("261217.270115\n")
        choose(R.id.nav_about)
        val screen = started(activity, AboutActivity::class.java).get()
        assertEquals(screen.getString(R.string.menu_about), screen.supportActionBar!!.title)
        val about = ActivityAboutBinding.bind(root(screen))
        val text = about.textAbout.text.toString()
        assertTrue(text, text.contains("Версия 3.0 (патч 270115)"))
        assertTrue(text.contains("● Чтение вслух."))
        assertTrue(text.contains("Тексты от 15.01.2027"))
        assertTrue(text.contains(screen.getString(R.string.txtDisclaimer)))

        // Donate starts DonateActivity. The two buttons after it start a VIEW intent for a web
        // page and a SEND intent for an email.
        about.buttonDonate.performClick()
        assertEquals(DonateActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        about.buttonFacebook.performClick()
        shadowOf(screen).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://social-page.example/app-page", it.dataString)
        }
        about.buttonEmail.performClick()
        shadowOf(screen).nextStartedActivity.let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals(listOf("author@app-site.example"), it.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        }
    }

    private fun donateScreen(): Pair<DonateActivity, ActivityDonateBinding> {
        // Creates DonateActivity directly, without the main screen. The store's answers arrive
        // only when the test drains the looper.
        val screen = org.robolectric.Robolectric.buildActivity(DonateActivity::class.java).create().get()
        return screen to ActivityDonateBinding.bind(root(screen))
    }

    @Test
    fun donate() {
        startMain()
        val (screen, donate) = donateScreen()
        // before the store answers there is nothing to buy: the generic error
        assertEquals(View.GONE, donate.radioGroup.visibility)
        // Before idle the products have not arrived, so the button reports a connection problem.
        donate.btnDonate.performClick()
        assertEquals(screen.getString(R.string.donate_check_connection), shadowOf(latestDialog()).message)
        idle()
        assertEquals(View.VISIBLE, donate.radioGroup.visibility)
        assertEquals(View.GONE, donate.progressBar.visibility)
        // Three prices formatted for Russian, with a decimal comma and the rouble sign.
        assertEquals(listOf("75,00 ₽", "150,00 ₽", "375,00 ₽"), listOf(donate.radio0, donate.radio1, donate.radio2).map { it.text.toString() })
        // the stand-in answers unpaid: the error dialog, whose button closes the screen
        donate.radio1.isChecked = true
        donate.btnDonate.performClick()
        idle()
        assertEquals("Пожертвование не оплачено", shadowOf(latestDialog()).message)
        // The dialog's negative button finishes the donate screen.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun donatePaidIsConsumedAndPendingReported() {
        startMain()
        BillingAnswer.set(Purchase.PurchaseState.PURCHASED)
        var (screen, donate) = donateScreen()
        idle()
        donate.btnDonate.performClick()
        idle()
        // A paid answer ends in the thank-you message.
        assertEquals(screen.getString(R.string.donate_thanks), shadowOf(latestDialog()).message)

        BillingAnswer.set(Purchase.PurchaseState.PENDING)
        // A fresh screen for the pending case; both variables are reassigned.
        donateScreen().let { screen = it.first; donate = it.second }
        idle()
        val dialogs = ShadowDialog.getShownDialogs().size
        donate.btnDonate.performClick()
        idle()
        assertEquals(screen.getString(R.string.donate_pending), shadowOf(latestDialog()).message)
        // The pending answer shows exactly one new dialog.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun privacyConsent() {
        startMain()
        // first start: the consent dialog, which only its buttons close
        val dialog = latestDialog()
        // Not cancelable, so back or a tap outside does not dismiss it.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<Button>(R.id.btn_consent_agree).performClick()
        // Agreeing stores enableDataCollection and turns on both analytics and crash collection,
        // as their last log lines show.
        assertTrue(prefs.getBoolean("enableDataCollection", false))
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").last().msg == "collection enabled: true")
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").last().msg == "collection enabled: true")

        // from the drawer, with a close button; withdrawing the consent asks for a restart
        choose(R.id.nav_privacy)
        val again = latestDialog()
        // Opening it from the drawer builds a new dialog rather than reusing the first one.
        assertNotSame(dialog, again)
        assertTrue(shadowOf(again).isCancelable)
        // This copy has a Close button as its positive button.
        assertEquals(screenText(R.string.txt_close), again.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        again.findViewById<Button>(R.id.btn_consent_disgree).performClick()
        // Disagreeing stores false and switches analytics collection off at once.
        assertFalse(prefs.getBoolean("enableDataCollection", true))
        assertEquals("collection enabled: false", ShadowLog.getLogsForTag("FirebaseAnalytics").last().msg)
        assertEquals(screenText(R.string.privacy_restart_needed), shadowOf(latestDialog()).message)

        // the next start switches collection by the stored choice, without asking
        controller.pause().stop().destroy()
        clearStatics()
        val shown = ShadowDialog.getShownDialogs().size
        startMain()
        // No dialog is added by the restart, so the stored choice is applied without asking again.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    private fun screenText(id: Int) = context.getString(id)

    @Test
    fun bugReport() {
        startMain()
        val rvm = RootViewModel.get(activity)
        choose(R.id.nav_bug)
        // The text-error button sends mail to the typo address with a fixed subject.
        latestDialog().findViewById<Button>(R.id.btn_bug_in_text).performClick()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals(listOf("typo@app-site.example"), it.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
            assertEquals("Бревиарий: сообщение об ошибке", it.getStringExtra(Intent.EXTRA_SUBJECT))
            // The body is the shown date, " - ", the hour's name and a newline.
            assertEquals("${rvm.date} - ${rvm.hourName(rvm.hour)}\n", it.getStringExtra(Intent.EXTRA_TEXT))
        }
        choose(R.id.nav_bug)
        // The interface-error button uses the author's address instead.
        latestDialog().findViewById<Button>(R.id.btn_bug_in_ui).performClick()
        assertEquals(listOf("author@app-site.example"),
            shadowOf(activity).nextStartedActivity.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun otherApps() {
        startMain()
        choose(R.id.nav_lectionary)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            // The lectionary item opens that package's store page through a market: link.
            assertEquals("market://details?id=ru.zaltanix.lectionary", it.dataString)
        }
        val rosary = ComponentName("ru.zaltanix.rosary", "ru.zaltanix.rosary.MainActivity")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(rosary)
            // Registers a launcher activity for the rosary package so the package manager finds
            // it. The drawer item then starts that activity.
            addIntentFilterForActivity(rosary, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        choose(R.id.nav_rosary)
        assertEquals(rosary, shadowOf(activity).nextStartedActivity.component)
    }
}
