/*
 * Reports whether Wi-Fi is on and streams the current SSID as a Flow. Below Android 12 the SSID
 * comes from network-state broadcasts. From Android 12 on, it comes from a ConnectivityManager
 * callback on Wi-Fi networks. Both paths fall back to WifiManager's connection info when the event
 * carries no usable SSID. Both strip quotes, drop the unknown-SSID placeholder, and unregister
 * their listener when the collector stops.
 */
package com.elmevik.activator.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object WifiUtils {

    fun isEnabled(context: Context): Boolean {
        return context.applicationContext.getSystemService(WifiManager::class.java).isWifiEnabled
    }

    /**
     * Picks the source by API level; every collection of the returned flow registers its own
     * listener.
     */
    fun getSsidCompat(context: Context): Flow<String> {
        return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> getSsidFromBroadcast(context)
            else -> getSsidFromNetworkCallback(context)
        }
    }

    private fun getSsidFromBroadcast(context: Context): Flow<String> {
        return callbackFlow {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                        val wifiInfo: WifiInfo? = when {
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> {
                                intent.getParcelableExtra<WifiInfo>("wifiInfo")
                            }
                            else -> {
                                intent.getParcelableExtra<WifiInfo>("wifiInfo", WifiInfo::class.java)
                            }
                        }
                        // Prefers the SSID carried in the broadcast and falls back to asking
                        // WifiManager; nothing is sent when both give null.
                        val ssid = getSsid(wifiInfo) ?: getSsid(context)
                        // trySendBlocking waits on the receiver's thread if the flow's buffer is
                        // full.
                        ssid?.let { trySendBlocking(it) }
                    }
                }
            }
            val filter = IntentFilter()
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> {
                    context.registerReceiver(receiver, filter)
                }
                else -> {
                    // From Android 13 the receiver's export flag must be given explicitly;
                    // exported lets system broadcasts reach it.
                    context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
                }
            }
            // Suspends until the collector cancels, then unregisters so the receiver does not
            // outlive the flow.
            awaitClose { context.unregisterReceiver(receiver) }
        }
    }

    private fun getSsidFromNetworkCallback(context: Context): Flow<String> {
        return callbackFlow {
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
            val manager = context.getSystemService(ConnectivityManager::class.java)
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    // Reads WifiInfo from the network's transport info; the cast throws if that
                    // info is absent or of another type.
                    val wifiInfo = networkCapabilities.transportInfo as WifiInfo
                    val ssid = getSsid(wifiInfo) ?: getSsid(context)
                    ssid?.let { trySendBlocking(it) }
                }
            }
            manager.registerNetworkCallback(request, callback)
            // Unregistering on close stops callbacks from sending into a closed channel.
            awaitClose { manager.unregisterNetworkCallback(callback) }
        }
    }

    private fun getSsid(context: Context): String? {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return getSsid(manager.connectionInfo)
    }

    private fun getSsid(wifiInfo: WifiInfo?): String? {
        // Removes the quotes Android wraps around SSIDs, e.g. "\"home\"" becomes home, then maps
        // the unknown-SSID placeholder to null.
        return wifiInfo?.ssid?.replace("\"", "")?.takeIf { it != WifiManager.UNKNOWN_SSID }
    }
}
