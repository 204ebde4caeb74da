/*
 * Tells Dagger to supply OtaRepositoryImpl wherever an OtaRepository is injected.
 */
package com.elmevik.iot.repository

import dagger.Binds
import dagger.Module

@Module
abstract class OtaRepositoryBinder {

    @Binds
    abstract fun otaRepository(otaRepositoryImpl: OtaRepositoryImpl): OtaRepository
}
