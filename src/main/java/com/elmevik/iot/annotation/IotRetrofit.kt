/*
 * Runtime-retained Dagger qualifier marking the IoT Retrofit binding apart from others.
 */
package com.elmevik.iot.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IotRetrofit
