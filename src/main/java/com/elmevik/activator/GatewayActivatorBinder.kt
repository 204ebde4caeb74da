/*
 * Makes Dagger supply GatewayActivatorImpl wherever a GatewayActivator is injected.
 */
package com.elmevik.activator

import dagger.Binds
import dagger.Module

@Module
abstract class GatewayActivatorBinder {

    @Binds
    abstract fun gatewayActivator(gatewayActivatorImpl: GatewayActivatorImpl): GatewayActivator
}
