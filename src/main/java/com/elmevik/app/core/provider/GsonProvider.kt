/*
 * Supplies one Gson instance to the Dagger graph, configured so that any class assignable to
 * Throwable is skipped both when writing and when reading JSON. No individual field is ever
 * skipped by either strategy.
 */
package com.elmevik.app.core.provider

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object GsonProvider {

    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {

            // Matches Throwable and every subclass, so a field typed as an exception is left out
            // of the output and left unfilled when parsing.
            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return Throwable::class.java.isAssignableFrom(clazz)
            }

            override fun shouldSkipField(f: FieldAttributes): Boolean {
                return false
            }
        })
        .addDeserializationExclusionStrategy(object : ExclusionStrategy {

            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return Throwable::class.java.isAssignableFrom(clazz)
            }

            override fun shouldSkipField(f: FieldAttributes): Boolean {
                return false
            }
        })
        .create()
}
