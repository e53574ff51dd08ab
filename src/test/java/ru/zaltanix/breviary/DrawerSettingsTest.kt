/*
 * Drives the settings through the drawer as a user would: nav_settings swaps the root menu for the
 * settings menu. Each item's effect is checked in the rendered page, in the stored Settings and in
 * the activity's theme. A scheme change and auto night recreate MainActivity, so those tests keep
 * the old instance and use assertNotSame before reading the new one. The last test checks the
 * one-time About screen and the import of older preference keys on the first start after an
 * upgrade.
 */
package ru.zaltanix.breviary

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers
import ru.zaltanix.breviary.model.Settings
import ru.zaltanix.breviary.viewmodel.RootViewModel

/** The drawer's settings, through NavigationViewManager and the drawer's own menus. */
@RunWith(RobolectricTestRunner::class)
class DrawerSettingsTest : AppTestBase() {
    /**
     * Also asserts that the two navigation views swap visibility; later steps rely on this to find
     * items in settingsNavView.
     */
    private fun openSettings() {
        choose(R.id.nav_settings)
        assertTrue(binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        assertEquals(View.VISIBLE, binding.settingsNavView.visibility)
        assertEquals(View.GONE, binding.navView.visibility)
    }

    /**
     * Calls getThemeResId by name through reflection and returns the theme resource the activity
     * uses.
     */
    private fun themeOf(activity: MainActivity): Int = ReflectionHelpers.callInstanceMethod(activity, "getThemeResId")

    @Test
    fun colourSchemeRecreatesTheScreenWithItsTheme() {
        startMain()
        openSettings()
        val old = activity
        binding.settingsNavView.menu.performIdentifierAction(R.id.nav_scheme_black, 0)
        idle()
        // The scheme change recreates the screen; activity now refers to the new instance.
        assertNotSame(old, activity)
        assertEquals(R.style.BlackTheme, themeOf(activity))
        // the settings menu is open again on the new screen
        assertEquals(View.VISIBLE, binding.settingsNavView.visibility)
        assertTrue(binding.settingsNavView.menu.findItem(R.id.nav_scheme_black).isChecked)
        assertTrue(page.contains("href='night.css'"))
        assertEquals("Black", prefs.getString("schemaName", null))
        // The Black scheme is stored both by its name and as schema id 4.
        assertEquals(4, Settings(context).currentSchemaId)
        // back in the root menu
        binding.settingsNavView.menu.performIdentifierAction(R.id.nav_back, 0)
        frames()
        assertEquals(View.VISIBLE, binding.navView.visibility)
    }

    @Test
    fun fontFaceAndSize() {
        startMain()
        openSettings()
        binding.settingsNavView.menu.performIdentifierAction(R.id.nav_font_times, 0)
        // A font choice reaches the page at once, with no recreation; the font-face rule points at
        // the bundled asset.
        assertTrue(page.contains("@font-face {font-family: Times New Roman;src: url(\"file:///android_asset/times.ttf\")}"))
        assertTrue(binding.settingsNavView.menu.findItem(R.id.nav_font_times).isChecked)
        assertEquals("times.ttf", Settings(context).fontFace)

        val stepper = binding.settingsNavView.menu.findItem(R.id.nav_font_size).actionView!!
        val increase = stepper.findViewById<ImageButton>(R.id.button_increase)
        val decrease = stepper.findViewById<ImageButton>(R.id.button_decrease)
        // Each click moves one step. Here one step up gives 21, and one step down from there gives
        // 18.
        increase.performClick()
        val settings = RootViewModel.get(activity).settings
        // The new size is applied to both WebViews, not only the visible one.
        assertEquals(21, settings.fontSize)
        assertEquals(21, binding.barAndContent.contentMain.webView1.settings.defaultFontSize)
        assertEquals(21, binding.barAndContent.contentMain.webView2.settings.defaultFontSize)
        decrease.performClick()
        assertEquals(18, settings.fontSize)
        increase.performClick()
        // Twenty more clicks reach the top, where increase turns disabled at 84.
        repeat(20) { if (increase.isEnabled) increase.performClick() }
        assertFalse(increase.isEnabled)
        assertEquals(84, settings.fontSize)
        // The bottom is 8, where decrease is disabled and increase is enabled again. A fresh
        // Settings reads 8, so the size is persisted.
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
        startMain()
        openSettings()
        binding.settingsNavView.menu.performIdentifierAction(R.id.nav_auto_night, 0)
        assertTrue(Settings(context).autoNight)
        // Each light level is sent 40 times and then the looper is drained. The asserts after each
        // call expect the mode to have switched by then.
        val light = { lux: Float ->
            repeat(40) { shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(lux)).build()) }
            idle()
        }
        val day = activity
        // Darkness turns night mode on, which recreates the screen with the black theme and the
        // night stylesheet.
        light(0f)
        assertTrue(RootViewModel.get(context).settings.nightMode)
        assertNotSame(day, activity)
        assertEquals(R.style.BlackTheme, themeOf(activity))
        assertTrue(page.contains("href='night.css'"))
        // Bright light switches back to the white theme and the day stylesheet.
        light(100f)
        assertFalse(RootViewModel.get(context).settings.nightMode)
        assertEquals(R.style.WhiteTheme, themeOf(activity))
        assertTrue(page.contains("href='day.css'"))
    }

    @Test
    fun psalmNumberingAndDebugSpeech() {
        startMain()
        // Hour 3's page includes psalm 33 by default; nav_psalm_num switches it to 32 and stores
        // hebrewNumbering as false.
        RootViewModel.get(activity).hour = 3
        idle()
        assertTrue(page.contains("Псалом 33"))
        binding.drawerLayout.openDrawer(GravityCompat.START, false)
        binding.navView.menu.performIdentifierAction(R.id.nav_psalm_num, 0)
        assertTrue(page.contains("Псалом 32"))
        assertFalse(Settings(context).hebrewNumbering)

        openSettingsAgain()
        // With menu_debug_speech on, the page has no h2 headings and its text lines end in <br>.
        binding.settingsNavView.menu.performIdentifierAction(R.id.menu_debug_speech, 0)
        assertFalse(page.contains("<h2"))
        assertTrue(page.contains("Поспеши, Боже, избавить меня.<br>"))
    }

    /**
     * Used while the drawer is already open from openDrawer, so the item is run from navView's
     * menu directly instead of through choose.
     */
    private fun openSettingsAgain() {
        binding.navView.menu.performIdentifierAction(R.id.nav_settings, 0)
        frames()
        assertEquals(View.VISIBLE, binding.settingsNavView.visibility)
    }

    @Test
    fun aboutOpensOnceAfterAnUpdateAndOldSettingsAreImported() {
        // Older keys and an older appVersion. The first start must import these into Settings and
        // record the current version.
        prefs.edit().putString("appVersion", "2.5").putInt("fontsz", 24).putString("fontName", "georgia.ttf")
            .putInt("bgColor", 0xFFEBEBEB.toInt()).commit()
        startMain()
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("3.0", prefs.getString("appVersion", null))
        val settings = Settings(context)
        assertEquals(24, settings.fontSize)
        assertEquals("georgia.ttf", settings.fontFace)
        // The old light-gray background colour becomes schema 2 and the LightGrayTheme.
        assertEquals(2, settings.currentSchemaId)
        assertEquals(R.style.LightGrayTheme, themeOf(activity))

        controller.pause().stop().destroy()
        clearStatics()
        startMain()
        // After a full teardown and clearing statics, appVersion is already current, so About is
        // not started again.
        assertNull(shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == AboutActivity::class.java.name })
    }
}
