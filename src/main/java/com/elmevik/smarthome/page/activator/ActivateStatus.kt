/*
 * Lists the states of a device activation; the activator page picks its view from them.
 */
package com.elmevik.smarthome.page.activator

enum class ActivateStatus {
    Idle,
    Doing,
    Success,
    Timeout,
    ERROR,
    E10001,
}
