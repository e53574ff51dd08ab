/*
 * Drives a navigation drawer made of a root menu and a settings menu, each held in its own
 * NavigationView, with one shown at a time. Taps on switches and on scheme or font choices take
 * effect at once and are written to RootViewModel. Other taps are stored in navCommand and the
 * drawer is closed. onDrawerClosed then swaps the visible menu, runs the stored command, reopens
 * the drawer when moving between menus, and clears the command. setupMenu, run from init, tints
 * icons, wires the font size and switch controls, and checks the items that match the saved
 * settings.
 */
package ru.zaltanix.breviary.util

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.internal.NavigationMenuView
import com.google.android.material.navigation.NavigationView
import ru.zaltanix.breviary.AboutActivity
import ru.zaltanix.breviary.BuildConfig
import ru.zaltanix.breviary.CalendarActivity
import ru.zaltanix.breviary.HoursTimeActivity
import ru.zaltanix.breviary.R
import ru.zaltanix.breviary.SpeechService
import ru.zaltanix.breviary.SpeechSettingsActivity
import ru.zaltanix.breviary.viewmodel.RootViewModel

class NavigationViewManager(private val context: Activity,
                                       private val privacyManager: PrivacyManager,
                                       private val drawerLayout: DrawerLayout,
                                       private val rootNavView: NavigationView,
                                       private val settingsNavView: NavigationView)
    : NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener {

    /**
     * Shared settings and font model that every setting change made here is written to.
     */
    private val rootViewModel = RootViewModel.get(context)

    /**
     * Positions of the font and scheme groups in the settings menu, passed to menu.getItem.
     */
    private val menuPositionFont = 1
    private val menuPositionScheme = 2

    /**
     * Id of the last tapped item whose action waits for the drawer to close, or null when none is
     * pending; read and cleared in onDrawerClosed.
     */
    private var navCommand: Int? = null

    /**
     * Menus that openSubmenu and closeSubmenu show and hide in place of the root menu.
     */
    private val navSubviews = arrayOf(settingsNavView)
    /**
     * Adds the root view so that every menu view gets the same listener setup in init.
     */
    private val navViews = navSubviews.toMutableList().apply { add(rootNavView) }.toTypedArray()


    init {
        drawerLayout.addDrawerListener(this)
        // A null icon tint list keeps the icons' own colors instead of the view's tint.
        navViews.forEach { it.apply { itemIconTintList = null; setNavigationItemSelectedListener(this@NavigationViewManager) } }
        // setupMenu uses rootViewModel and the nav views, which are initialized above this block.
        setupMenu()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Tapping the row of a switch item flips the switch and then fires its click listener,
            // so the same setting update runs as for a direct tap on the switch. Returning false
            // leaves the row itself unselected.
            R.id.menu_debug_speech, R.id.nav_auto_night, R.id.nav_psalm_num -> {
                (item.actionView as Switch).toggle()
                item.actionView.callOnClick()
                false
            }
            // A scheme's position in its submenu is stored as currentSchemaId, so the menu order
            // must match the scheme order. The check mark is set by hand because false is
            // returned.
            R.id.nav_scheme_black, R.id.nav_scheme_dark_gray, R.id.nav_scheme_light_gray, R.id.nav_scheme_white, R.id.nav_scheme_yellow -> {
                val index = menuItemPosition(settingsNavView, menuPositionScheme, item)
                selectItemInMenu(settingsNavView, menuPositionScheme, index)
                rootViewModel.settings.currentSchemaId = index
                false
            }
            R.id.nav_font_arial, R.id.nav_font_georgia, R.id.nav_font_gill, R.id.nav_font_times -> {
                val index = menuItemPosition(settingsNavView, menuPositionFont, item)
                selectItemInMenu(settingsNavView, menuPositionFont, index)
                // Position 0 of the font submenu is not a font face, so position 1 maps to face 0;
                // setupMenu applies the reverse +1 shift.
                rootViewModel.fontModel.currentFontFaceId = index-1
                false
            }
            // The font size row works only through its own buttons, which are wired in setupMenu.
            R.id.nav_font_size -> {
                false
            }
            else -> {
                // The action waits until the drawer has finished closing; onDrawerClosed carries
                // it out.
                navCommand = item.itemId
                drawerLayout.closeDrawer(Gravity.START)
                false
            }
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerClosed(drawerView: View) {
        (rootNavView.getChildAt(0) as NavigationMenuView).scrollToPosition(0)
        // Only nav_settings shows the settings menu; any other command, including nav_back or no
        // command at all, brings back the root menu.
        if(navCommand != R.id.nav_settings) {
            closeSubmenu()
        } else {
            openSubmenu(settingsNavView)
        }
        var doesNotNeedSpeech = false
        // Reopening after the swap makes moving between the root and settings menus look like a
        // close and reopen. These commands and the update check leave any running speech alone.
        if (navCommand == R.id.nav_settings || navCommand == R.id.nav_back) {
            drawerLayout.openDrawer(Gravity.START)
            doesNotNeedSpeech = true
        } else if (navCommand == R.id.nav_hour_times) {
            context.startActivity(Intent(context, HoursTimeActivity::class.java))
        } else if (navCommand == R.id.nav_calendar) {
            context.startActivity(Intent(context, CalendarActivity::class.java))
        } else if (navCommand == R.id.nav_update) {
            rootViewModel.dataModel.checkUpdate(context, true)
            doesNotNeedSpeech = true
        } else if (navCommand == R.id.nav_bug) {
            BugReporter(context).showReportDialog()
        } else if (navCommand == R.id.nav_privacy) {
            privacyManager.showPrivacyDialog(true)
        } else if (navCommand == R.id.nav_about) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        } else if (navCommand == R.id.nav_speech_settings) {
            context.startActivity(Intent(context, SpeechSettingsActivity::class.java))
        } else if (navCommand == R.id.nav_lectionary) {
            AppUtil.startApp(context, "ru.zaltanix.lectionary")
        } else if (navCommand == R.id.nav_rosary) {
            AppUtil.startApp(context, "ru.zaltanix.rosary")
        }
        // Every other command, and a close with no pending command, stops speech.
        if (!doesNotNeedSpeech) {
            SpeechService.stop(context)
        }
        // Cleared so that a later close by swipe or outside tap does not repeat the command.
        navCommand = null
    }

    /**
     * Only swaps the visible menu; the drawer itself is not opened here.
     */
    fun openSettingsMenu() {
        openSubmenu(settingsNavView)
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    private fun openSubmenu(viewToOpen: NavigationView) {
        rootNavView.visibility = View.GONE
        navSubviews.forEach {
            it.visibility = if(it == viewToOpen) View.VISIBLE else View.GONE
        }
    }

    private fun closeSubmenu() {
        navSubviews.forEach {
            (it.getChildAt(0) as NavigationMenuView).scrollToPosition(0)
            it.visibility = View.GONE
        }
        rootNavView.visibility = View.VISIBLE
    }

    // ----------------- < setup menu icons> ------------------

    private fun setupMenu() {
        // Drawable.setTint needs API 21, so older versions keep the icons' own colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootNavView.menu.findItem(R.id.nav_close).icon.setTint(rootViewModel.settings.fgColor)
            settingsNavView.menu.findItem(R.id.nav_back).icon.setTint(rootViewModel.settings.fgColor)
        }

        // Only the dark gray theme recolors the settings arrow to the foreground color.
        if ((rootViewModel.settings.themeId == R.style.DarkGrayTheme)) {
            rootNavView.menu.findItem(R.id.nav_settings).actionView.findViewById<ImageView>(R.id.image_right_arrow).setColorFilter(rootViewModel.settings.fgColor)
        }

        val fontSizeView = settingsNavView.menu.findItem(R.id.nav_font_size).actionView
        fontSizeView.findViewById<ImageButton>(R.id.button_decrease).setOnClickListener {
            // Any decrease makes an increase possible again. The button is disabled once the size
            // reaches the minimum.
            enableImageButton(fontSizeView.findViewById(R.id.button_increase), true)
            rootViewModel.fontModel.currentFontSize -= 1.0
            if (rootViewModel.fontModel.currentFontSize <= rootViewModel.fontModel.minFontSize) {
                enableImageButton(it as ImageButton, false)
            }
        }
        // Mirrors the decrease handler, disabling this button once the maximum size is reached.
        fontSizeView.findViewById<ImageButton>(R.id.button_increase).setOnClickListener {
            enableImageButton(fontSizeView.findViewById(R.id.button_decrease), true)
            rootViewModel.fontModel.currentFontSize += 1.0
            if (rootViewModel.fontModel.currentFontSize >= rootViewModel.fontModel.maxFontSize) {
                enableImageButton(it as ImageButton, false)
            }
        }
        // These listeners also run from onNavigationItemSelected after a row tap toggles the
        // switch.
        settingsNavView.menu.findItem(R.id.nav_auto_night).actionView.setOnClickListener {
            rootViewModel.settings.autoNight = (it as Switch).isChecked
        }
        rootNavView.menu.findItem(R.id.nav_psalm_num).actionView.setOnClickListener {
            rootViewModel.settings.hebrewNumbering = (it as Switch).isChecked
        }

        val fontFaces = rootViewModel.fontModel.fontFaces
        val subMenu = settingsNavView.menu.getItem(menuPositionFont).subMenu

        // Submenu item i shows fontFaces[i - 1] in its own typeface, the same shift used when
        // selecting fonts; the submenu needs at least fontFaces.size + 1 items.
        for(i in 1..fontFaces.size) {
            val item = subMenu.getItem(i)
            applyFontToMenuItem(item, fontFaces[i-1].fileName)
        }

        rootViewModel.fontModel.apply {
            // Checks the saved font and scheme and sets the switches; setting isChecked does not
            // fire their click listeners.
            selectItemInMenu(settingsNavView, menuPositionFont, currentFontFaceId + 1)
            selectItemInMenu(settingsNavView, menuPositionScheme, settings.currentSchemaId)
            (settingsNavView.menu.findItem(R.id.nav_auto_night).actionView as Switch).isChecked = settings.autoNight
            (rootNavView.menu.findItem(R.id.nav_psalm_num).actionView as Switch).isChecked = settings.hebrewNumbering
        }

        // Debug builds get an extra switch item, whose id is also handled in
        // onNavigationItemSelected.
        if(BuildConfig.BUILD_TYPE == "debug") {
            settingsNavView.menu.add(Menu.NONE, R.id.menu_debug_speech, Menu.NONE, "Debug speech").also { item ->
                item.setActionView(R.layout.menu_switch)
                (item.actionView as Switch).isChecked = rootViewModel.settings.debugSpeech
                item.actionView.setOnClickListener {
                    rootViewModel.settings.debugSpeech = (it as Switch).isChecked
                }
            }
        }
    }

    /**
     * Finds the item's index within the submenu at menuPosition, or within the top menu when that
     * item has no submenu; returns -1 when the item is absent.
     */
    private fun menuItemPosition(view: NavigationView, menuPosition: Int, item: MenuItem): Int {
        val menu = view.menu.getItem(menuPosition).subMenu ?: view.menu
        for(i in 0 until menu.size()) {
            if(menu.getItem(i) == item) {
                return i
            }
        }
        return -1
    }

    /**
     * Checks the item at itemPosition and unchecks the rest, so a position outside the range, such
     * as -1, unchecks them all.
     */
    private fun selectItemInMenu(view: NavigationView, menuPosition: Int, itemPosition: Int) {
        val menu = view.menu.getItem(menuPosition).subMenu ?: view.menu
        for(i in 0 until menu.size()) {
            menu.getItem(i).apply {
                isChecked = i == itemPosition
            }
        }
    }

    private fun applyFontToMenuItem(item: MenuItem, fontName: String) {
        // Loads the typeface from the asset path and spans the whole title with it, so the menu
        // shows each font in its own face.
        val font = Typeface.createFromAsset(context.assets, fontName)
        val title = item.title
        val mNewTitle = SpannableString(title)
        mNewTitle.setSpan(CustomTypefaceSpan(font), 0, mNewTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        item.title = mNewTitle
    }

    /**
     * Disabled buttons are drawn at alpha 63 of 255, about a quarter of full opacity.
     */
    private fun enableImageButton(button: ImageButton, enable: Boolean) {
        button.isEnabled = enable
        button.imageAlpha = if (enable) 255 else 63
    }

    // ----------------- < setup menu icons> ------------------
}
