/*
 * Supplies Dagger singletons for running work, and one thread factory is shared by both executors.
 * The general executor keeps no idle core threads and hands each task straight to a thread through
 * a SynchronousQueue. It therefore grows to at most 30 threads, ends each idle thread after 60
 * seconds, and rejects a task while all 30 are busy. The scheduler keeps three core threads for
 * delayed and periodic tasks.
 */
package com.elmevik.app.core.provider

import dagger.Module
import dagger.Provides
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Singleton

@Module
object ThreadPoolProvider {

    @[Provides Singleton]
    fun provideThreadFactory(): ThreadFactory = DefaultThreadFactory()

    @[Provides Singleton]
    fun provideExecutor(threadFactory: ThreadFactory): ExecutorService {
        val corePoolSize = 0
        val maximumPoolSize = 30
        val keepAliveTime = 60L
        val unit = TimeUnit.SECONDS
        val workQueue = SynchronousQueue<Runnable>()
        return ThreadPoolExecutor(
            corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory
        )
    }

    @[Provides Singleton]
    fun provideScheduler(threadFactory: ThreadFactory): ScheduledExecutorService =
        ScheduledThreadPoolExecutor(3, threadFactory)

    private class DefaultThreadFactory : ThreadFactory {

        companion object {
            private val poolNumber = AtomicInteger(1)
        }

        private val threadNumber = AtomicInteger(1)
        private val group: ThreadGroup
        private val namePrefix: String

        init {
            val s = System.getSecurityManager()
            group = if (s != null) s.threadGroup else Thread.currentThread().threadGroup!!
            // Each factory instance takes the next pool number, which gives thread names like
            // P1-T1 and P1-T2; because the factory is a singleton, threads of both executors share
            // one numbering.
            namePrefix = "P${poolNumber.getAndIncrement()}-T"
        }

        override fun newThread(r: Runnable): Thread {
            return Thread(
                group, r, namePrefix + threadNumber.getAndIncrement(), 0
            ).apply {
                // A new thread inherits its daemon status and priority from the thread that
                // creates it, so both are reset to non-daemon and normal priority.
                if (isDaemon) isDaemon = false
                if (priority != Thread.NORM_PRIORITY) priority = Thread.NORM_PRIORITY
            }
        }
    }
}
