/*
 * Defines string constants naming the LAN gateway services: discovery, settings and status.
 */
package com.elmevik.activator.lan

//******************************************************************
// desc : 局域网服务枚举类
//******************************************************************
object GwService {
    const val DISCOVERY = "discovery"
    const val SETTINGS = "setting"
    const val STATUS = "status"
}
