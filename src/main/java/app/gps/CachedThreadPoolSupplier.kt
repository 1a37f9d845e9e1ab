/*
 * Function object that creates a new cached thread pool on every call, with one shared instance in
 * the companion.
 */
package app.gps

import java.util.concurrent.Executors

class CachedThreadPoolSupplier : () -> Any {
    override fun invoke() = Executors.newCachedThreadPool()

    companion object {
        val instance = CachedThreadPoolSupplier()
    }
}
