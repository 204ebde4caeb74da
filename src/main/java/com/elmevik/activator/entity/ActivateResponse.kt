/*
 * Counts a LAN device as owned only when its bind flag equals exactly 1.
 */
package com.elmevik.activator.entity

fun LanDeviceVO.hasOwner(): Boolean = (this.bind == 1)
