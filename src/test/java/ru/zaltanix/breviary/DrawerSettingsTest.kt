package ru.zaltanix.breviary

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageButton
import androidx.core.view.GravityCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers
import ru.zaltanix.breviary.databinding.ActivityMainBinding
import ru.zaltanix.breviary.model.Settings
import ru.zaltanix.breviary.viewmodel.RootViewModel
import java.time.Duration

/** The drawer's settings, through NavigationViewManager and the drawer's own menus. */
@RunWith(RobolectricTestRunner::class)
class DrawerSettingsTest : AppTestBase() {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val binding get() = ActivityMainBinding.bind(activity.findViewById(R.id.drawer_layout))
    private val page get() = shadowOf(activity.currentWebView).lastLoadDataWithBaseURL.data

    private fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        relaunchWithOwnIntent()
    }

    /** As Android does, a recreated activity gets the intent its predecessor holds (and changed). */
    private fun relaunchWithOwnIntent() = ReflectionHelpers.setField(controller, "intent", activity.intent)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The host's drawing: the drawer's moves advance frame by frame. */
    private fun frames() = repeat(60) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        binding.drawerLayout.computeScroll()
    }

    private fun openSettings() {
        binding.drawerLayout.openDrawer(GravityCompat.START, false)
        idle()
        binding.navView.menu.performIdentifierAction(R.id.nav_settings, 0)
        frames()
        assertTrue(binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        assertEquals(View.VISIBLE, binding.settingsNavView.visibility)
        assertEquals(View.GONE, binding.navView.visibility)
    }

    private fun themeOf(activity: MainActivity): Int = ReflectionHelpers.callInstanceMethod(activity, "getThemeResId")

    @Test
    fun colourSchemeRecreatesTheScreenWithItsTheme() {
        start()
        openSettings()
        val old = activity
        binding.settingsNavView.menu.performIdentifierAction(R.id.nav_scheme_black, 0)
        idle()
        assertNotSame(old, activity)
        assertEquals(R.style.BlackTheme, themeOf(activity))
        // the settings menu is open again on the new screen
        assertEquals(View.VISIBLE, binding.settingsNavView.visibility)
        assertTrue(binding.settingsNavView.menu.findItem(R.id.nav_scheme_black).isChecked)
        assertTrue(page.contains("href='night.css'"))
        assertEquals("Black", prefs.getString("schemaName", null))
        assertEquals(4, Settings(context).currentSchemaId)
        // back in the root menu
        binding.settingsNavView.menu.performIdentifierAction(R.id.nav_back, 0)
        frames()
        assertEquals(View.VISIBLE, binding.navView.visibility)
    }

    @Test
    fun fontFaceAndSize() {
        start()
        openSettings()
        binding.settingsNavView.menu.performIdentifierAction(R.id.nav_font_times, 0)
        assertTrue(page.contains("@font-face {font-family: Times New Roman;src: url(\"file:///android_asset/times.ttf\")}"))
        assertTrue(binding.settingsNavView.menu.findItem(R.id.nav_font_times).isChecked)
        assertEquals("times.ttf", Settings(context).fontFace)

        val stepper = binding.settingsNavView.menu.findItem(R.id.nav_font_size).actionView!!
        val increase = stepper.findViewById<ImageButton>(R.id.button_increase)
        val decrease = stepper.findViewById<ImageButton>(R.id.button_decrease)
        increase.performClick()
        val settings = RootViewModel.get(activity).settings
        assertEquals(21, settings.fontSize)
        assertEquals(21, binding.barAndContent.contentMain.webView1.settings.defaultFontSize)
        assertEquals(21, binding.barAndContent.contentMain.webView2.settings.defaultFontSize)
        repeat(20) { if (increase.isEnabled) increase.performClick() }
        assertFalse(increase.isEnabled)
        assertEquals(84, settings.fontSize)
        repeat(30) { if (decrease.isEnabled) decrease.performClick() }
        assertFalse(decrease.isEnabled)
        assertTrue(increase.isEnabled)
        assertEquals(8, Settings(context).fontSize)
    }

    @Test
    fun autoNightFollowsTheLightSensor() {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT)
        shadowOf(sensorManager).addSensor(sensor)
        start()
        openSettings()
        binding.settingsNavView.menu.performIdentifierAction(R.id.nav_auto_night, 0)
        assertTrue(Settings(context).autoNight)
        val light = { lux: Float ->
            repeat(40) { shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(lux)).build()) }
            idle()
        }
        val day = activity
        light(0f)
        assertTrue(RootViewModel.get(context).settings.nightMode)
        assertNotSame(day, activity)
        assertEquals(R.style.BlackTheme, themeOf(activity))
        assertTrue(page.contains("href='night.css'"))
        light(100f)
        assertFalse(RootViewModel.get(context).settings.nightMode)
        assertEquals(R.style.WhiteTheme, themeOf(activity))
        assertTrue(page.contains("href='day.css'"))
    }

    @Test
    fun psalmNumberingAndDebugSpeech() {
        start()
        RootViewModel.get(activity).hour = 3
        idle()
        assertTrue(page.contains("Псалом 33"))
        binding.drawerLayout.openDrawer(GravityCompat.START, false)
        binding.navView.menu.performIdentifierAction(R.id.nav_psalm_num, 0)
        assertTrue(page.contains("Псалом 32"))
        assertFalse(Settings(context).hebrewNumbering)

        openSettingsAgain()
        binding.settingsNavView.menu.performIdentifierAction(R.id.menu_debug_speech, 0)
        assertFalse(page.contains("<h2"))
        assertTrue(page.contains("Поспеши, Боже, избавить меня.<br>"))
    }

    private fun openSettingsAgain() {
        binding.navView.menu.performIdentifierAction(R.id.nav_settings, 0)
        frames()
        assertEquals(View.VISIBLE, binding.settingsNavView.visibility)
    }

    @Test
    fun aboutOpensOnceAfterAnUpdateAndOldSettingsAreImported() {
        prefs.edit().putString("appVersion", "2.5").putInt("fontsz", 24).putString("fontName", "georgia.ttf")
            .putInt("bgColor", 0xFFEBEBEB.toInt()).commit()
        start()
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("3.0", prefs.getString("appVersion", null))
        val settings = Settings(context)
        assertEquals(24, settings.fontSize)
        assertEquals("georgia.ttf", settings.fontFace)
        assertEquals(2, settings.currentSchemaId)
        assertEquals(R.style.LightGrayTheme, themeOf(activity))

        controller.pause().stop().destroy()
        clearStatics()
        start()
        assertNull(shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == AboutActivity::class.java.name })
    }
}
