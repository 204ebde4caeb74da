/*
 * Supplies one shared IotContext whose host comes from the iot.host system property, with a fixed
 * URL as the fallback.
 */
package com.elmevik.smarthome

import com.elmevik.iot.IotContext

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object IotContextInjector {
    @Provides
    @Singleton
    fun iotContext(): IotContext {
        return IotContext(
            System.getProperty("iot.host", "https://service.example/"),
        )
    }
}
