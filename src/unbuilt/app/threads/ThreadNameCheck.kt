/*
 * Runs a no-argument function whose behaviour depends on kind. Kinds 0 and 1 pass the current
 * thread's name and a fixed text to o_2.B. Kind 2 is true on any thread other than the main one.
 * Every other kind calls d() on the u_2 receiver and returns Unit.
 */
package app.threads

import android.os.Looper
import androidx.activity.u_2
import kotlin.jvm.internal.h_2
import u7.o_2

/**
 * Bound function reference; [kind] selects which thread check or call it performs.
 */
class ThreadNameCheck(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
    @JvmField val kind: Int,
) : h_2(arity, receiver, owner, name, signature, flags), () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> o_2.B(Thread.currentThread().name, "Firebase Background Thread #")
        1 -> o_2.B(Thread.currentThread().name, "Firebase Blocking Thread #")
        2 -> !Looper.getMainLooper().isCurrentThread
        3 -> { (receiver as u_2).d(); Unit }
        else -> { (receiver as u_2).d(); Unit }
    }
}
