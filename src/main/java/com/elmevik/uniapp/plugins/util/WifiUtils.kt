/*
 * Reports whether Wi-Fi is switched on and streams the current SSID as a cold Flow. getSsidCompat
 * uses a NETWORK_STATE_CHANGED broadcast receiver below Android 12 (S) and a Wi-Fi network
 * callback from S onward. Each flow registers its listener only when collected and unregisters it
 * in awaitClose when the collector cancels. Both paths read the SSID from the event's WifiInfo,
 * fall back to WifiManager.connectionInfo, and emit only when a name results.
 */
package com.elmevik.uniapp.plugins.util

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

    @Suppress("DEPRECATION")
    fun isEnabled(context: Context): Boolean {
        val wifiManager = context.applicationContext.getSystemService(WifiManager::class.java)
        return wifiManager.isWifiEnabled
    }

    fun getSsidCompat(context: Context): Flow<String> {
        // The choice is made once per call, so a single returned Flow always uses one mechanism.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            getSsidFromBroadcast(context)
        else
            getSsidFromNetworkCallback(context)
    }

    @Suppress("DEPRECATION")
    private fun getSsidFromBroadcast(context: Context): Flow<String> {
        return callbackFlow {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                        // From Tiramisu the class-typed getParcelableExtra overload is used; older
                        // releases only have the untyped one.
                        val wifiInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO, WifiInfo::class.java)
                        else
                            intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO)

                        // The intent may carry no WifiInfo, or one whose SSID is unknown; the
                        // manager's current connection info is tried next.
                        val ssid = getSsid(wifiInfo)
                            ?: getSsid(context)

                        if (ssid != null) {
                            // trySendBlocking waits for buffer space rather than dropping the name
                            // when the collector lags.
                            trySendBlocking(ssid)
                        }
                    }
                }
            }

            val filter = IntentFilter()
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                // From Tiramisu an export flag is passed on runtime registration; this receiver is
                // registered as exported.
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            else {
                context.registerReceiver(receiver, filter)
            }

            // awaitClose suspends until the collector cancels, then unregisters so the receiver is
            // not left attached to the context.
            awaitClose {
                context.unregisterReceiver(receiver)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun getSsidFromNetworkCallback(context: Context): Flow<String> {
        return callbackFlow {
            val networkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()

            val connectivityManager = context.getSystemService(ConnectivityManager::class.java)

            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities,
                ) {
                    // For a Wi-Fi network the capabilities' transportInfo holds the WifiInfo
                    // describing that connection.
                    val wifiInfo = networkCapabilities.transportInfo as WifiInfo
                    val ssid = getSsid(wifiInfo)
                        ?: getSsid(context)

                    if (ssid != null) {
                        trySendBlocking(ssid)
                    }
                }
            }

            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)

            awaitClose {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun getSsid(context: Context): String? {
        return getSsid(
            (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
        )
    }

    private fun getSsid(wifiInfo: WifiInfo?): String? {
        // The platform reports the SSID in quotes, so "\"HomeNet\"" becomes HomeNet; "<unknown
        // ssid>" becomes null, and a null WifiInfo also yields null.
        return wifiInfo?.ssid?.replace("\"", "")
            .takeIf { it != "<unknown ssid>" }
    }
}
