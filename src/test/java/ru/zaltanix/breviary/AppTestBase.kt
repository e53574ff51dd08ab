package ru.zaltanix.breviary

import org.greenrobot.eventbus.EventBus
import org.junit.After
import ru.zaltanix.breviary.viewmodel.RootViewModel

/**
 * Robolectric keeps the classes (and their statics) for all tests but makes a new Application,
 * which installs the default EventBus again, for each test: the statics that would outlive a test
 * are cleared after it.
 */
abstract class AppTestBase {
    @After
    fun clearStatics() {
        EventBus.clearCaches()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        RootViewModel::class.java.getDeclaredField("sharedRootViewModel").apply { isAccessible = true }.set(null, null)
    }
}
