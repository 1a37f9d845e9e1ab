/*
 * Reads accelerometer events and calls callback.onShake when the total acceleration passes the
 * threshold. Throwables inside the handlers go to CrashGuard.handleThrowable, and both handlers do
 * nothing while CrashGuard.isDisabled(this) is true.
 */
package app.playlist3

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import guard.CrashGuard
import shake.ShakeCallback
import kotlin.math.sqrt

class ShakeListener : SensorEventListener {
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        if (!CrashGuard.isDisabled(this)) {
            try {
            } catch (t: Throwable) {
                CrashGuard.handleThrowable(this, t)
            }
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (!CrashGuard.isDisabled(this)) {
            try {
                val cb = callback
                if (cb == null) return
                // Acceleration per axis in units of g; a shake is a total above 2.3 g
                val x = (event.values[0] / SensorManager.GRAVITY_EARTH).toDouble()
                val y = (event.values[1] / SensorManager.GRAVITY_EARTH).toDouble()
                val z = (event.values[2] / SensorManager.GRAVITY_EARTH).toDouble()
                // For example, readings of 15 m/s² on each axis give about 1.53 g each and a total
                // near 2.65 g, which fires; a device at rest reads about 1 g. Every such event
                // fires again, with no wait between shakes.
                val mg = sqrt(x * x + y * y + z * z)
                if (mg > 2.3) cb.onShake()
            } catch (t: Throwable) {
                CrashGuard.handleThrowable(this, t)
            }
        }
    }

    var callback: ShakeCallback? = null
}
