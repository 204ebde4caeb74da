/*
 * Back action that posts a cancel device-add event on the default EventBus.
 */
package com.elmevik.smarthome.page.activator

import com.elmevik.entity.event.DeviceAddEvent
import org.greenrobot.eventbus.EventBus

internal val SubActivatorNavBack: () -> Unit = {
    EventBus.getDefault().post(DeviceAddEvent.cancel())
}
