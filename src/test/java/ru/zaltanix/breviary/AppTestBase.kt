package ru.zaltanix.breviary

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.preference.PreferenceManager
import androidx.core.view.GravityCompat
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import ru.zaltanix.breviary.databinding.ActivityMainBinding
import ru.zaltanix.breviary.viewmodel.RootViewModel
import java.time.Duration

/**
 * Runs MainActivity as the host does. Robolectric keeps the classes (and their statics) for all
 * tests but makes a new Application, which installs the default EventBus again, for each test:
 * the statics that would outlive a test are cleared after it.
 */
abstract class AppTestBase {
    protected val context: Context = RuntimeEnvironment.getApplication()
    protected val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)
    protected lateinit var controller: ActivityController<MainActivity>
    protected val activity: MainActivity get() = controller.get()
    protected val binding get() = ActivityMainBinding.bind(activity.findViewById(R.id.drawer_layout))
    protected val page: String get() = shadowOf(activity.currentWebView).lastLoadDataWithBaseURL.data

    @After
    fun clearStatics() {
        EventBus.clearCaches()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        RootViewModel::class.java.getDeclaredField("sharedRootViewModel").apply { isAccessible = true }.set(null, null)
    }

    protected fun startMain(): ActivityController<MainActivity> {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        relaunchWithOwnIntent()
        return controller
    }

    /** As Android does, a recreated activity gets the intent its predecessor holds (and changed). */
    protected fun relaunchWithOwnIntent() = ReflectionHelpers.setField(controller, "intent", activity.intent)

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The host's drawing: the drawer's moves advance frame by frame. */
    protected fun frames() = repeat(60) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        binding.drawerLayout.computeScroll()
    }

    /** Picks an item of the drawer's root menu; its command runs once the drawer has closed. */
    protected fun choose(itemId: Int) {
        binding.drawerLayout.openDrawer(GravityCompat.START, false)
        idle()
        binding.navView.menu.performIdentifierAction(itemId, 0)
        frames()
    }

    /** The root view of a screen's layout, to bind it as the app does. */
    protected fun root(screen: Activity) = screen.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)

    /** The activity the app started last, built from its intent as the host does. */
    protected fun <T : Activity> started(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        org.junit.Assert.assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { idle() }
    }
}
