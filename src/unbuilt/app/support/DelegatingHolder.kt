/*
 * Each instance keeps one target and, inside every interface method, casts that target to the type
 * the method needs, so callers may only use the methods that match what their constructor stored.
 * A mismatched or null target fails at the cast. The secondary constructors fix the kind: map
 * builder 4, referrer client 6, function 8, text view 15, UUID 16 and initializer array 20. The
 * Int-only constructor builds its own target for kinds 1, 2, 5, 26 and 27. Only h and i look at
 * kind; the other methods cast the target without checking it.
 */
package app.support

// Library roles of DelegatingHolder (HandlerCompat async handler, ViewModel initializer factory,
// DrawerLayout, ActionMenuView/Toolbar menu callbacks, ExtendedFAB collapsed size, Glide asset
// loader, MediaBrowser messenger, Ads native media content, Facebook install referrer and
// AuthenticationToken prefs), moved here unchanged: the app never constructs them and they need
// library internals that no served version has. The kind-17 bottom-navigation branch is built in
// src/main/java/app/support/DelegatingHolder.kt.

import S.q
import U3.a1_2
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.RemoteException
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.M
import androidx.lifecycle.T_2
import androidx.lifecycle.W_2
import com.android.installreferrer.api.ReferrerDetails
import com.facebook.x_2
import com.google.android.gms.internal.ads.zzbhu
import com.google.android.gms.internal.ads.zzbim
import com.google.android.gms.internal.ads.zzdhk
import com.google.android.gms.internal.ads.zzguf
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import d4.w_2
import fragments.BrowseFragment
import fragments.ExtrasFragment
import fragments.ListingFragment
import fragments.ReaderState
import h.H_2
import java.lang.reflect.InvocationTargetException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import listeners.NavItemListener
import mx.cynetia.himnario.activity.MainActivity
import n.c1_2
import u7.o_2
import z2.s_2
import z2.t_2
import z2.y_2

/**
 * Shared helper that wraps a single [target]; [kind] selects which of the implemented roles it plays.
 */
class DelegatingHolder(
    @JvmField var target: Any?,
    @JvmField val kind: Int,
) : zzbhu, c0.d_2, zzguf, q, i5.f_2, m.j, n.n_2, W_2, P2.a_2, t_2,
    z2.a_2 {

    /**
     * Sets visibility to GONE (8) only when the view has a parent. It always calls a(0)
     * afterwards, so the target must be a v5.f_2 even for a view that is not attached.
     */
    fun hideView(view: View) {
        if (view.parent != null) { view.visibility = 8; }
        (target as v5.f_2).a(0)
    }

    /**
     * Returns at once when m3.a_2.b(this) is true, and hands any throwable to m3.a_2.a, so no
     * error leaves this method. Code 0 reads and may store the referrer. Code 2 only sets
     * is_referrer_updated. Any other non-zero code writes nothing.
     */
    fun handleReferrerResult(code: Int) {
        if (m3.a_2.b(this)) return
        val client = target as o2.a_2
        try {
            if (code != 0) {
                if (code == 2) {
                    x_2.a().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).edit()
                        .putBoolean("is_referrer_updated", true).apply()
                }
            } else {
                val details: ReferrerDetails
                // A RemoteException here returns before is_referrer_updated is written and before
                // client.a() is called.
                try {
                    details = client.b()
                } catch (e: RemoteException) {
                    return
                }
                val referrerUrl = details.a.getString("install_referrer")
                // The referrer string is stored only when o_2.B accepts it against "fb" or
                // "facebook". The updated flag below is written whether or not it matched.
                if (referrerUrl != null && (o_2.B(referrerUrl, "fb")
                            || o_2.B(referrerUrl, "facebook"))
                ) {
                    com.facebook.appevents.k_2.c
                    x_2.a().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).edit()
                        .putString("install_referrer", referrerUrl).apply()
                }
                x_2.a().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).edit()
                    .putBoolean("is_referrer_updated", true).apply()
            }
            // Runs on every path that does not hit the early return, and any exception it throws
            // is dropped.
            try { client.a() } catch (e: Exception) {}
        } catch (e: Throwable) {
            m3.a_2.a(this, e)
        }
    }

    /**
     * Calls c(value) on the target only when enabled is true; otherwise nothing happens.
     */
    fun applyIfEnabled(value: Int, enabled: Boolean) {
        val pool = target as P.h_2
        if (enabled) pool.c(value)
    }

    /**
     * The target must be a function of one c0.c_2, and its result is returned unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    override fun a(completer: c0.c_2): Any? = (target as (c0.c_2) -> Any?).invoke(completer)

    /**
     * Calls b(view) and returns true only when DrawerLayout.k accepts the view and g(view) on the
     * drawer is not 2. Otherwise it returns false without acting.
     */
    override fun d(view: View): Boolean {
        val drawer = target as DrawerLayout
        if (DrawerLayout.k(view) && drawer.g(view) != 2) { drawer.b(view); return true }
        return false
    }

    /**
     * Checks every initializer and keeps the last one whose class equals modelClass exactly. For
     * example, with [A, B, A] and class A, the third one is used. If none match, it throws
     * IllegalArgumentException naming the class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun e(modelClass: Class<*>, extras: r0.c_2): T_2 {
        val initializers = target as Array<r0.d_2>
        var matched: T_2? = null
        for (initializer in initializers)
            if (initializer.a == modelClass)
                matched = initializer.b.invoke(extras) as T_2
        return matched
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }

    /**
     * Builds a v2.p_2 from seven fields of the U3.p_2 target, casting each one to the parameter
     * type in order.
     */
    override fun g(): Any {
        v2.p_2.M
        val handle = target as U3.p_2
        return v2.p_2(
            handle.a as y2.d_2, handle.b as y2.d_2, handle.c as y2.d_2, handle.d as y2.d_2,
            handle.e as v2.l_2, handle.f as v2.l_2, handle.w as A.c_2
        )
    }

    /**
     * Kind 17 ignores the menu. Every other kind passes it to the ActionMenuView's L callback when
     * one is set.
     */
    override fun h(menu: m.l_2) {
        when (kind) {
            17 -> {}
            else -> {
                val callback = (target as ActionMenuView).L
                if (callback != null) callback.h(menu)
            }
        }
    }

    /**
     * The click listener Q must itself be a DelegatingHolder whose target is a Toolbar. The item
     * counts as handled if the Toolbar's W handles it. If not, the chained b0 listener's
     * onMenuItemSelected decides. With no Q set, the result is false.
     */
    override fun i(menu: m.l_2, item: MenuItem): Boolean {
        when (kind) {
            else -> {
                val clickListener = (target as ActionMenuView).Q
                var handled = false
                if (clickListener != null) {
                    val toolbar = (clickListener as DelegatingHolder).target as Toolbar
                    val consumed = if (toolbar.W.a(item)) {
                        true
                    } else {
                        val menuListener: c1_2? = toolbar.b0
                        if (menuListener != null)
                            ((menuListener as android.support.v4.media.d_2).b as H_2).b.a.onMenuItemSelected(0, item)
                        else false
                    }
                    if (consumed) handled = true
                }
                return handled
            }
        }
    }

    /**
     * j and f both return the collapsed padding, and getHeight and getWidth both return the
     * collapsed size, so the collapsed shape is square. For example, a collapsed size of 56 gives
     * 56 by 56 layout params.
     */
    override fun j(): Int = target.let { button ->
        (button as ExtendedFloatingActionButton).collapsedPadding
    }

    override fun f(): Int = target.let { button ->
        (button as ExtendedFloatingActionButton).collapsedPadding
    }

    override fun getHeight(): Int = target.let { button ->
        (button as ExtendedFloatingActionButton).collapsedSize
    }

    override fun getWidth(): Int = target.let { button ->
        (button as ExtendedFloatingActionButton).collapsedSize
    }

    override fun getLayoutParams(): ViewGroup.LayoutParams = target.let { button ->
        val fab = button as ExtendedFloatingActionButton
        ViewGroup.LayoutParams(fab.collapsedSize, fab.collapsedSize)
    }

    /**
     * Wraps the target AssetManager in a z2.c_2 of variant 0 and passes this holder as its third
     * argument. l below makes the data object for a single asset path.
     */
    override fun c(factory: y_2): s_2 = target.let { assets ->
        z2.c_2(0, assets as AssetManager, this)
    }

    override fun l(assets: AssetManager, path: String): com.bumptech.glide.load.data.e_2 =
        com.bumptech.glide.load.data.j(assets, path, 1)

    private fun skipMenu(menu: m.l_2) {}

    @Throws(RemoteException::class)
    fun sendMessage(what: Int, extras: Bundle?) {
        val msg = Message.obtain()
        msg.what = what
        msg.arg1 = 2
        msg.data = extras
        (target as Messenger).send(msg)
    }

    @Throws(RemoteException::class)
    fun sendMediaItems(options: Bundle?, mediaId: String?, mediaItems: List<*>?) {
        // The children-changed options entry is always put as null. A null item list leaves the
        // list key out. A list that is already an ArrayList is sent as is; any other list is
        // copied into one first. The whole bundle goes out as message 3.
        val packed = Bundle()
        packed.putString("data_media_item_id", mediaId)
        packed.putBundle("data_options", options)
        packed.putBundle("data_notify_children_changed_options", null as Bundle?)
        if (mediaItems != null) {
            val list = if (mediaItems is ArrayList<*>) mediaItems else ArrayList(mediaItems)
            @Suppress("UNCHECKED_CAST")
            packed.putParcelableArrayList("data_media_item_list", list as ArrayList<Parcelable>)
        }
        sendMessage(3, packed)
    }

    /**
     * Does nothing when the native ad has no delegate. Content of type a1_2 passes its a field,
     * and null passes null. Any other type is only logged through Y3.l_2.a. A RemoteException from
     * the delegate is logged, not thrown.
     */
    override fun zza(contentObject: M3.o_2?) {
        val delegate: zzbim? = (target as com.google.android.gms.ads.nativead.i).b
        if (delegate != null) {
            try {
                if (contentObject is a1_2) delegate.zzdI(contentObject.a)
                else if (contentObject == null) delegate.zzdI(null)
                else Y3.l_2.a("Use MediaContent provided by NativeAd.getMediaContent")
            } catch (e: RemoteException) {
                Y3.l_2.d("Unable to call setMediaContent on delegate", e)
            }
        }
    }

    /**
     * On success the controller, cast to w_2, goes to zza on the zzdhk target.
     */
    override fun zzb(controller: Any?) {
        target.let { loader -> (loader as zzdhk).zza(controller as w_2) }
    }

    /**
     * On failure only the throwable's message, which may be null, goes to zzb.
     */
    override fun zza(cause: Throwable) {
        target.let { loader -> (loader as zzdhk).zzb(cause.message) }
    }

    /**
     * The builder's values are copied into a new HashMap before being wrapped read-only, so later
     * changes to the builder do not reach this holder. The values must be a HashMap or the cast
     * fails.
     */
    constructor(builder: MapBuilder) : this(
        Collections.unmodifiableMap(HashMap(builder.values as HashMap<*, *>)),
        4,
    )

    /**
     * The callback is not stored; only the client becomes the target.
     */
    constructor(client: o2.a_2, callback: W3.m_2) : this(client, 6)

    constructor(block: Function1<*, *>) : this(block, 8)

    /**
     * Kinds without a case here keep a null target.
     */
    constructor(kind: Int) : this(null, kind) {
        when (kind) {
            1 -> {
                val mainLooper = Looper.getMainLooper()
                val handler: Handler
                // From API 28 the handler comes from N.h_2.a. Earlier versions call the
                // Handler(Looper, Callback, boolean) constructor by reflection, with true as the
                // last argument.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = N.h_2.a(mainLooper)
                } else {
                    // Access, instantiation and lookup failures log a warning and fall back to a
                    // plain main-looper Handler. A failure thrown inside the constructor is
                    // rethrown as is when it is a RuntimeException or Error; otherwise it is
                    // wrapped in a RuntimeException.
                    handler = try {
                        val parameterTypes = arrayOf<Class<*>>(
                            Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE
                        )
                        Handler::class.java.getDeclaredConstructor(*parameterTypes)
                            .newInstance(mainLooper, null, java.lang.Boolean.TRUE)
                    } catch (e: IllegalAccessException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: InstantiationException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: NoSuchMethodException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: InvocationTargetException) {
                        val cause = e.cause
                        if (cause is RuntimeException) throw cause
                        if (cause is Error) throw cause
                        throw RuntimeException(cause)
                    }
                }
                target = handler
            }
            2 -> target = AtomicInteger(0)
            5 -> {
                // Kind 5 keeps the private SharedPreferences file for the authentication token,
                // opened through x_2.a().
                val sharedPreferences: SharedPreferences = x_2.a()
                    .getSharedPreferences("com.facebook.AuthenticationTokenManager.SharedPreferences", 0)
                target = sharedPreferences
            }
            26 -> target = P.h_2(6)
            27 -> target = ArrayDeque<Any?>()
            else -> {}
        }
    }

    constructor(initializers: Array<r0.d_2>) : this(initializers, 20)

    /**
     * The target is an l0.h_2 built from the view, not the view itself.
     */
    constructor(view: TextView) : this(l0.h_2(view), 15)

    /**
     * Only the uuid is kept; version, data and keyIds are ignored.
     */
    constructor(uuid: UUID, version: Int, data: ByteArray?, keyIds: Array<UUID>?) : this(uuid, 16)
}
