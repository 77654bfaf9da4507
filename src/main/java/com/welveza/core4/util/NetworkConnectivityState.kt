/*
 * Keeps a process-wide record of the networks the system reports as available, using one callback
 * registered by register(), and tells listeners when connectivity flips between no network and at
 * least one. Every public method except register() throws until register() has run. All shared
 * state is guarded by the object's own monitor, and the callback methods take that monitor too, so
 * listeners run while it is held. isConnected() wraps the answer in a Callable that, before the
 * first callback, waits for that callback.
 */
package com.welveza.core4.util

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import com.welveza.core4.extensions.connectivityManager
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
object NetworkConnectivityState {

    private var isRegistered: Boolean = false
    /**
     * Becomes true after the first notification; until then the first onAvailable or onLost always
     * notifies, even if nothing changed.
     */
    private var haveReceivedCallback: Boolean = false
    private var activeNetworks: HashSet<Network> = HashSet()
    private var onConnectivityChangedListeners = arrayListOf<(Boolean) -> Unit>()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        private fun notifyConnectivityChange(isAvailable: Boolean) = synchronized(this@NetworkConnectivityState) {
            onConnectivityChangedListeners.forEach { listener ->
                listener.invoke(isAvailable)
            }
            haveReceivedCallback = true
        }

        override fun onAvailable(network: Network) = synchronized(this@NetworkConnectivityState) {
            val wasConnected = isConnectedSync()
            activeNetworks.add(network)
            // Only the step from zero networks to one notifies; gaining a second network while one
            // is already up stays silent.
            if (!haveReceivedCallback || !wasConnected) {
                notifyConnectivityChange(true)
            }
        }

        override fun onLost(network: Network) = synchronized(this@NetworkConnectivityState) {
            val wasConnected = isConnectedSync()
            activeNetworks.remove(network)
            // && binds tighter than ||, so with two networks up, losing one still leaves one and
            // no false is sent.
            if (!haveReceivedCallback || wasConnected && !isConnectedSync()) {
                notifyConnectivityChange(false)
            }
        }
    }

    @Synchronized
    private fun enforceRegistered() {
        if (!isRegistered) {
            throw IllegalStateException("Please add NetworkConnectivityState.register() to your Application.onCreate()")
        }
    }

    @RequiresPermission(ACCESS_NETWORK_STATE)
    @Synchronized
    fun register(context: Context): NetworkConnectivityState {
        if (!isRegistered) {
            context.connectivityManager
                    .registerNetworkCallback(
                            NetworkRequest.Builder().build(),
                            networkCallback
                    )
            isRegistered = true
        }
        return this
    }

    @Synchronized
    fun addListener(listener: (Boolean) -> Unit) {
        enforceRegistered()

        onConnectivityChangedListeners.add(listener)
        if (haveReceivedCallback) {
            // A listener added after the first callback is told the current state at once rather
            // than waiting for the next change.
            listener.invoke(isConnectedSync())
        }
    }

    @Synchronized
    fun isConnected(): Callable<Boolean> {
        enforceRegistered()

        // The choice is fixed when isConnected() runs; if a callback arrives before call(),
        // addListener fires the lambda immediately and the latch releases without waiting.
        if (!haveReceivedCallback) {
            // Blocks until the first connectivity callback arrives
            return Callable {
                val latch = CountDownLatch(1)
                var ret = false
                val callback: (Boolean) -> Unit = { isConnected: Boolean ->
                    ret = isConnected
                    latch.countDown()
                }
                addListener(callback)
                // Waits with no lock held, since addListener has already returned; this blocks for
                // as long as no callback arrives.
                latch.await()
                removeListener(callback)
                return@Callable ret
            }
        } else {
            return Callable { isConnectedSync() }
        }
    }

    @Synchronized
    fun removeListener(listener: (Boolean) -> Unit) {
        enforceRegistered()

        onConnectivityChangedListeners.remove(listener)
    }

    @Synchronized
    fun isConnectedSync(): Boolean {
        enforceRegistered()

        return activeNetworks.isNotEmpty()
    }
}
