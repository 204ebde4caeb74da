/*
 * Offers one process-wide coroutine scope whose context, built once on first use, runs work on the
 * IO dispatcher under a supervisor job, so a failing child cancels neither its siblings nor the
 * scope.
 */
package com.elmevik.uniapp.plugins.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/*
 *@显示指定全局协程对象
 */

object IOCoroutineScope : CoroutineScope{
  private val logger by lazy { LoggerFactory.getLogger("AuSmart") }
  private val context by lazy {
    val name = CoroutineName("elmevik")
    val job = SupervisorJob()
    val io = Dispatchers.IO
    // Keyed as a CoroutineExceptionHandler, so exceptions left uncaught by launched coroutines are
    // logged here rather than reaching the thread's handler.
    val exceptionHandler = object: AbstractCoroutineContextElement(CoroutineExceptionHandler),
      CoroutineExceptionHandler {
      override fun handleException(context: CoroutineContext, exception: Throwable) {
        logger.error("全局异常捕获", exception)
      }
    }
    name + job + io + exceptionHandler
  }

  override val coroutineContext: CoroutineContext
    get() = context
}
