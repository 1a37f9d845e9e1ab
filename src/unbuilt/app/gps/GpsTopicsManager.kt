package app.gps

import app.common.LazyFactory
import java.util.concurrent.atomic.AtomicBoolean

class GpsTopicsManager private constructor() {
    companion object {
        /**
         * Runs once, when the companion object is first initialized.
         */
        init {
            LazyFactory.create(CachedThreadPoolSupplier.instance)
        }

        val started = AtomicBoolean(false)
    }
}
