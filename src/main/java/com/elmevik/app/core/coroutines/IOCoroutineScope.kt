/*
 * Process-wide coroutine scope on the IO dispatcher. Under its supervisor job, a failing child
 * does not cancel its siblings, and uncaught exceptions are logged by the handler.
 */
package com.elmevik.app.core.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * CoroutinesScope
 * 全局异步协程管理
 */
object IOCoroutineScope : CoroutineScope {

    internal val logger: Logger by lazy { LoggerFactory.getLogger("AuSmart") }

    /**
     * Built once on first use, so every coroutine started here shares one SupervisorJob and one
     * handler.
     */
    private val context: CoroutineContext by lazy {
        //全局异常捕获
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            logger.error("全局异常捕获", exception)
        }

        CoroutineName("elmevik") +
            SupervisorJob() +
            Dispatchers.IO +
            exceptionHandler
    }

    override val coroutineContext: CoroutineContext
        get() = context
}
