/*
 * Installs the default EventBus, with DefaultEventBusIndex added, when the application is
 * constructed.
 */
package ru.zaltanix.breviary

import android.app.Application
import org.greenrobot.eventbus.EventBus

class EventBusApplication : Application() {
    init {
        EventBus.builder().addIndex(DefaultEventBusIndex()).installDefaultEventBus()
    }
}
