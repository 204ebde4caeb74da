/*
 * Tells Dagger to supply DeviceRepositoryImpl wherever a DeviceRepository is injected.
 */
package com.elmevik.iot.repository

import dagger.Binds
import dagger.Module

@Module
abstract class DeviceRepositoryBinder {

    @Binds
    abstract fun deviceRepository(deviceRepositoryImpl: DeviceRepositoryImpl): DeviceRepository
}
