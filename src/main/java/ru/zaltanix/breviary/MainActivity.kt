/*
 * MainActivity is the reading screen: a toolbar with an hour picker, previous and next buttons and
 * a speech button, above two WebViews in a ViewSwitcher that take turns showing the HTML held by
 * RootViewModel. initViewModel wires the view model's callbacks to this activity, so HTML, title,
 * speech and data-update changes come back through them. Speech is driven through SpeechService's
 * static calls, and its results arrive as EventBus events only between onStart and onStop.
 * Settings changes arrive through Settings.Listener: a background colour change recreates the
 * activity, and a font size change updates both WebViews in place.
 */
package ru.zaltanix.breviary

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.GravityCompat
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.zaltanix.breviary.databinding.ActivityMainBinding
import ru.zaltanix.breviary.databinding.BarAndContentBinding
import ru.zaltanix.breviary.databinding.ContentMainBinding
import ru.zaltanix.breviary.model.Settings
import ru.zaltanix.breviary.util.Animations
import ru.zaltanix.breviary.util.NavigationViewManager
import ru.zaltanix.breviary.util.PrivacyManager
import ru.zaltanix.breviary.viewmodel.RootViewModel

/**
 * Implements Settings.Listener for onSettingChanged and PopupMenu's listener for clicks in the
 * hours menu built by showHoursMenu.
 */
class MainActivity : AppCompatActivity(), Settings.Listener, PopupMenu.OnMenuItemClickListener  {

    /**
     * updateContent shows this markup whenever rootViewModel.html is null.
     */
    private val errorString = "<font size='100px' color='red'>Error</font>";
    /**
     * Bundle key written in onSaveInstanceState and read back in initContent.
     */
    private val webViewScrollKey = "webViewScroll"
    /**
     * Intent extra set just before recreate on a background colour change, then read and cleared
     * by checkMenuState in the new instance.
     */
    private val openSettingsMenuKey = "openSettingsMenu"

    // Базовый id пунктов меню часов: id пункта = база + номер часа
    private val hoursMenuIdBase = 2131296522

    /**
     * Both getters read binding on every access, so they throw if used before binding is assigned
     * in onCreate.
     */
    private val barBinding get() = binding.barAndContent

    private val contentBinding get() = binding.barAndContent.contentMain

    private lateinit var binding: ActivityMainBinding
    private lateinit var privacyManager: PrivacyManager
    private lateinit var navViewManager: NavigationViewManager

    private lateinit var rootViewModel: RootViewModel
    private lateinit var hoursMenu: PopupMenu
    private lateinit var anim: Animations

    /**
     * The cast holds because both ViewSwitcher children are the WebViews set up in onCreate; which
     * one this returns changes after every showNext.
     */
    internal val currentWebView
        get() = contentBinding.viewSwitcher.currentView as WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme's window action bar is for the other screens; this one installs its toolbar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before super.onCreate and before binding exists. The callbacks it installs reach
        // views through binding, which is assigned two lines below.
        initViewModel();
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(layoutInflater);
        setContentView(binding.root);

        setSupportActionBar(barBinding.toolbar);
        // Стираем стандартный тайтл.
        // Вместо него используем наш тайтл
        supportActionBar?.setDisplayShowTitleEnabled(false);

        // Links the toolbar's drawer icon to the outer drawer; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle(this, binding.drawerLayout, barBinding.toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
                .also { binding.drawerLayout.addDrawerListener(it) }
                .syncState();

        // Alpha 51 of 255, about 20 %, darkens content behind the outer drawer, while the inner
        // drawer draws no scrim.
        binding.drawerLayout.setScrimColor(Color.argb(51, 0, 0, 0));
        binding.innerDrawerLayout.setScrimColor(Color.TRANSPARENT);

        barBinding.barButtonHours.setOnClickListener { showHoursMenu() };
        barBinding.barButtonPrevious.setOnClickListener { rootViewModel.previous() };
        barBinding.barButtonNext.setOnClickListener { rootViewModel.next() };
        // Toggles on speech.isSpeaking, which onSpeechEvent updates when the service reports start
        // or finish.
        barBinding.barButtonPlay.setOnClickListener {
            if (!rootViewModel.speech.isSpeaking)
                SpeechService.play(this, rootViewModel.getPlainText());
            else
                SpeechService.pause(this);
        }

        anim = Animations(this);

        privacyManager = PrivacyManager(this).also { pm -> pm.tryToStartDataCollection() }

        // Built before checkMenuState runs below, because that method may open its settings menu.
        navViewManager = NavigationViewManager(this, privacyManager,
                binding.drawerLayout, binding.navView, binding.settingsNavView);

        hoursMenu = PopupMenu(this, barBinding.barButtonHours).also { pm -> pm.setOnMenuItemClickListener(this) };

        // Both WebViews get identical colour, font and JavaScript setup, since the switcher
        // alternates between them.
        contentBinding.webView1.also { wv -> setupWebView(wv) }
        contentBinding.webView2.also { wv -> setupWebView(wv) }

        updateBarStyle();
        checkMenuState();
        initContent(savedInstanceState);

        // Paired with SpeechService.disconnect in onDestroy.
        SpeechService.connect(this);

        // When checkAppVersion returns true, AboutActivity opens on top of this screen.
        if (rootViewModel.checkAppVersion())
            startActivity(Intent(this, AboutActivity::class.java));
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the visible WebView's scroll position is saved; the hidden one is reloaded anyway.
        outState.putInt(webViewScrollKey, currentWebView.scrollY);
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause();
        rootViewModel.onPause();
    }

    override fun onResume() {
        super.onResume();
        SpeechService.refresh(this);
        rootViewModel.onResume();
        // Runs on every resume; its outcome returns through the dataModel callbacks set in
        // initViewModel.
        rootViewModel.dataModel.checkUpdate(this, false);
    }

    override fun onStart() {
        super.onStart();
        // Events posted while the activity is stopped are not delivered here, because registration
        // spans only onStart to onStop.
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    override fun onDestroy() {
        super.onDestroy();
        rootViewModel.settings.removeListener(this);
        SpeechService.disconnect(this);
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the handler can touch views and show
     * dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onSpeechEvent(event: SpeechService.SpeechEvent) {
        when (event.code) {
            SpeechService.SpeechEventCode.SPEECH_STARTED -> rootViewModel.speech.isSpeaking = true;
            SpeechService.SpeechEventCode.SPEECH_FINISHED -> rootViewModel.speech.isSpeaking = false;
            SpeechService.SpeechEventCode.SPEECH_FAILED -> AlertDialog.Builder(this)
                    .setTitle(R.string.txt_error)
                    .setMessage(R.string.txt_speech_error)
                    .setNegativeButton(R.string.txt_close, null)
                    .setIcon(R.drawable.ic_error)
                    .show()
            // A nonzero value marks speech as available; onSpeechStateChanged dims the play button
            // to 0.2 alpha when it is not.
            SpeechService.SpeechEventCode.SETUP_FINISHED -> rootViewModel.speech.isSpeechEnabled = event.value != 0;
            else -> {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onVoicesList(ttsData: SpeechService.TtsData) {
        // A null list leaves the previously stored voices or engines unchanged.
        ttsData.voices?.let { rootViewModel.speech.voices = it };
        ttsData.engines?.let { rootViewModel.speech.engines = it };
    }

    public override fun onBackPressed() {
        // Back closes an open drawer first, and only leaves the screen when the drawer is closed.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu);
        // Refreshes the play button's icon and alpha once the options menu exists.
        onSpeechStateChanged();
        return true;
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_today) rootViewModel.today().let { true }
        else super.onOptionsItemSelected(item)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        item ?: return false
        // Subtracting the base recovers the hour: an item id of base + 3 gives 3. It is applied
        // only if hoursList contains it, after speech is stopped. let yields Unit, which is
        // non-null, so the method returns true only when an hour was set.
        return (item.itemId - hoursMenuIdBase).takeIf { rootViewModel.hoursList.contains(it) }?.let { hour ->
            SpeechService.stop(this);
            rootViewModel.hour = hour;
        } != null;
    }

    private fun initViewModel() {
        // Inside with(rvm), plain this means the view model, so this@MainActivity is needed for
        // the listener and method references.
        rootViewModel = RootViewModel.get(this).also { rvm -> with (rvm){
            settings.addListener(this@MainActivity);
            onHtmlChanged = this@MainActivity::onHtmlChanged;
            onTitleChanged = this@MainActivity::onTitleChanged;
            speech.onStateChanged = this@MainActivity::onSpeechStateChanged;
            dataModel.onAppUpdateRequired = this@MainActivity::onAppUpdateRequired;
            dataModel.onDataUpdateFailed = this@MainActivity::onDataError;
            dataModel.onNetworkError = this@MainActivity::onNetworkError;
            dataModel.onDataUpdateReady = this@MainActivity::onDataUpdated;
            dataModel.onDataUpdateNotNeeded = this@MainActivity::onDataUpdateNotNeeded;
            // Shows the reinstall error at once if the bundled data is not ready.
            if (!dataModel.isDataReady()) onDataError();
        }}.also {it.setContextTheme(this);
        };
    }

    private fun onDataError() {
        AlertDialog.Builder(this)
            .setTitle(R.string.txt_error)
            .setIcon(R.drawable.ic_error)
            .setMessage(R.string.txt_reinstall)
            .setNegativeButton(R.string.txt_close, null)
            .show();
    }

    private fun onNetworkError() {
        AlertDialog.Builder(this)
            .setTitle(R.string.txt_error)
            .setIcon(R.drawable.ic_error)
            .setMessage(R.string.txt_network_error)
            .setNegativeButton(R.string.txt_close, null)
            .show();
    }

    private fun onAppUpdateRequired() {
        AlertDialog.Builder(this)
            .setTitle(R.string.txt_need_update_title)
            .setIcon(R.drawable.ic_error)
            .setMessage(R.string.txt_need_update)
            .setNegativeButton(R.string.txt_close, null)
            .show();
    }

    private fun onDataUpdated() {
        Toast.makeText(this, R.string.txt_patch_installed, Toast.LENGTH_LONG).show();
        // Restarts the text processor so the patched data is used, then asks for the HTML to be
        // rebuilt.
        rootViewModel.restartTextProcessor();
        rootViewModel.updateHtml(null);
    }

    private fun onDataUpdateNotNeeded() = Toast.makeText(
            this, R.string.txt_update_not_needed, Toast.LENGTH_LONG).show();

    private fun setupWebView(wv: WebView) {
        wv.setBackgroundColor(rootViewModel.settings.bgColor);
        wv.settings.defaultFontSize = rootViewModel.settings.fontSize;
        // JavaScript is enabled so that page scripts can call rootViewModel.jsSelector through the
        // global name javaSelector.
        wv.settings.javaScriptEnabled = true;
        wv.addJavascriptInterface(rootViewModel.jsSelector, "javaSelector");
    }

    private fun updateBarStyle() {
        // Only night mode recolours the action bar; otherwise the theme's colour stays.
        if (!rootViewModel.settings.nightMode) return;
        // Any exception is only printed, and the bar keeps its theme colour.
        try {
            supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.night)));
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    private fun initContent(savedInstanceState: Bundle?) {
        // Sets the title and loads the current HTML, then restores a saved scroll position after
        // the timer's delay.
        onTitleChanged();
        updateContent(currentWebView);
        savedInstanceState?.takeIf { it.containsKey(webViewScrollKey) }?.let {
            scrollWebView(it.getInt(webViewScrollKey));
        }
    }

    /**
     * TimerTask runs on a timer thread, so the scroll is posted to the UI thread. currentWebView
     * is read when the task runs, 500 ms later, so after showNext it targets the newly shown view.
     * The timer is cancelled by its only task, so its thread ends.
     */
    private fun scrollWebView(scrollY: Int) {
        val timer = Timer()
        timer.schedule(object: TimerTask() {
            override fun run() {
                timer.cancel()
                runOnUiThread { currentWebView.scrollTo(0, scrollY) }
        }}, 500);
    }

    private fun onTitleChanged() {
        barBinding.barTitle.text = rootViewModel.title;
    }

    private fun onSpeechStateChanged() {
        // The icon follows isSpeaking (pause while speaking, play otherwise), and alpha 1.0 or 0.2
        // follows isSpeechEnabled.
        val icon = if (rootViewModel.speech.isSpeaking) R.drawable.ic_menu_pause
                   else                                 R.drawable.ic_menu_play;
        barBinding.barButtonPlay.setImageResource(icon);
        barBinding.barButtonPlay.alpha = if (rootViewModel.speech.isSpeechEnabled) 1.0f
                                         else                                      0.2f
    }

    private fun onHtmlChanged() {
        // Any speech in progress is stopped, since it was reading the text being replaced.
        SpeechService.stop(this);
        val vs = contentBinding.viewSwitcher;
        // Read from the outgoing view before the switch, so it can be reapplied to the incoming
        // one.
        val scrollY = currentWebView.scrollY;
        updateContent(vs.nextView as WebView);
        // A null or zero scrollDir fades and restores the old scroll position. A negative value
        // slides right and a positive one slides left; neither restores the scroll, so the new
        // page keeps the position it loaded at.
        when(rootViewModel.scrollDir) {
            null, 0 -> {
                vs.inAnimation = anim.fadeIn;
                vs.outAnimation = anim.fadeOut;
                scrollWebView(scrollY);
            }
            else -> if (rootViewModel.scrollDir!! < 0) {
                vs.inAnimation = anim.slideInRight;
                vs.outAnimation = anim.slideOutRight;
            } else {
                vs.inAnimation = anim.slideInLeft;
                vs.outAnimation =  anim.slideOutLeft;
            }
        }
        // After this call nextView becomes currentWebView, so the delayed scroll in scrollWebView
        // lands on the new page.
        vs.showNext();
    }

    private fun updateContent(webView: WebView) {
        // The view model's base URL is what relative links and resources in the HTML resolve
        // against.
        webView.loadDataWithBaseURL(
            rootViewModel.baseUrl,
            rootViewModel.html?: errorString, "text/html", "utf-8", null
        );
    }

    override fun onSettingChanged(category: Settings.Category) {
        when(category) {
            Settings.Category.BG_COLOR -> {
                // recreate reuses this intent, so the extra reaches the new instance, whose
                // setupWebView applies the new background colour.
                intent.putExtra(openSettingsMenuKey, true);
                recreate();
                return;
            }
            Settings.Category.FONT_SIZE -> {
                // Font size is applied to both WebViews without recreating, so the hidden one is
                // already correct at the next switch.
                contentBinding.webView1.settings.defaultFontSize = rootViewModel.settings.fontSize;
                contentBinding.webView2.settings.defaultFontSize = rootViewModel.settings.fontSize;
                return;
            }
            else -> return;
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // While speech is playing, volume keys keep their normal role of adjusting volume.
        if (rootViewModel.speech.isSpeaking) return super.dispatchKeyEvent(event);

        when(event.keyCode) {
            // Both the down and up events of a volume key are consumed, but only ACTION_DOWN
            // pages, so one press moves one page.
            KeyEvent.KEYCODE_VOLUME_UP -> if (event.action == KeyEvent.ACTION_DOWN) currentWebView.pageUp(false);
            KeyEvent.KEYCODE_VOLUME_DOWN -> if (event.action == KeyEvent.ACTION_DOWN) currentWebView.pageDown(false);
            else -> return super.dispatchKeyEvent(event);
        }
        return true;
    }

    private fun checkMenuState() {
        if (intent.getBooleanExtra(openSettingsMenuKey, false)) {
            navViewManager.openSettingsMenu();
            // Reset so that a later recreate for any other reason does not reopen the settings
            // menu.
            intent.putExtra(openSettingsMenuKey, false);
        }
    }

    private fun showHoursMenu() = hoursMenu.run {
        menu.run {
            // The menu is rebuilt on each open, so it follows the current hoursList and hour.
            clear();
            // index sets display order and i is the hour; the item id base + i is decoded in
            // onMenuItemClick, and only the current hour's item is made checkable and checked.
            rootViewModel.hoursList.forEachIndexed { index: Int, i: Int ->
                add(0, hoursMenuIdBase + i, index, rootViewModel.hourName(i))
                        .takeIf { rootViewModel.hour == i }?.run {
                            isCheckable = true;
                            isChecked = true;
                        };
            }
        }
        show();
    }
}
