/*
 * Holds a process-wide started flag in an AtomicBoolean on the companion, and the private
 * constructor stops instances being made.
 */
package app.gps

import java.util.concurrent.atomic.AtomicBoolean

class GpsTopicsManager private constructor() {
    companion object {
        init {
            lazy(CachedThreadPoolSupplier.instance)
        }

        val started = AtomicBoolean(false)
    }
}
