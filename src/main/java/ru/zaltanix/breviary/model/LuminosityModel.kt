/*
 * Turns light-sensor readings into the settings.autoNightActivated flag. configure, run at
 * construction and callable again, listens only when autoNight is on and a light sensor exists;
 * otherwise it stops listening and clears the flag. Readings are smoothed before being compared.
 */
package ru.zaltanix.breviary.model

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class LuminosityModel(private val settings: Settings): SensorEventListener {
    // Constants
    private val luxNightThreshold = 5f
    /**
     * Between 5 and 20 lux the flag keeps its last value, so small changes don't toggle it.
     */
    private val luxDayThreshold = 20f
    private val alpha  = 0.1f

    // Light sensor accumulator
    private var lux = 2f * luxDayThreshold

    fun configure() {
        val sensorManager = settings.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)

        if (settings.autoNight && sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
        } else {
            sensorManager.unregisterListener(this)
            settings.autoNightActivated = false
        }
    }

    private fun accumulate(value: Float) {
        // Moves the average 10% toward each reading; from 40, a reading of 0 gives 36.
        lux = alpha * value + (1 - alpha) * lux
    }

    init {
        configure()
    }

    override fun onSensorChanged(event: SensorEvent) {
        accumulate(event.values[0])

        if (lux < luxNightThreshold) {
            settings.autoNightActivated = true
        } else if (lux > luxDayThreshold) {
            settings.autoNightActivated = false
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }
}
