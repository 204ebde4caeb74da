/*
 * Returns an IPv4 broadcast address after clearing Californium's cached interface data, so
 * interface changes are picked up.
 */
package com.elmevik.coap

import java.net.InetAddress

import org.eclipse.californium.elements.util.NetworkInterfacesUtil

internal object NetworkUtil {

    fun getBroadcastAddress(): InetAddress {
        NetworkInterfacesUtil.clear()
        return NetworkInterfacesUtil.getBroadcastIpv4()
    }
}
