/*
 * Dagger module that supplies UserRepositoryImpl wherever UserRepository is injected.
 */
package com.elmevik.iot.repository

import dagger.Binds
import dagger.Module

@Module
abstract class UserRepositoryBinder {

    @Binds
    abstract fun userRepository(userRepositoryImpl: UserRepositoryImpl): UserRepository

}
