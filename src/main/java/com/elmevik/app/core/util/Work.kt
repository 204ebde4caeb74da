/*
 * Repeats a boolean task with a fixed delay after each failed attempt.
 */
package com.elmevik.app.core.util

import kotlinx.coroutines.delay

/**
 * 循环执行指定方法[doWork]，直到执行完成
 * @param retryDuration 重试间隔时间
 * @param retryTimes 重试次数。<0 表示无限次重试
 * @return true表示重试成功；false表示重试超过最大次限制
 */
suspend fun retry(
    retryDuration: Long = 100L,
    retryTimes: Int = 0,
    doWork: (() -> Boolean)
): Boolean {
    if (retryTimes < 0) {
        while (!doWork.invoke()) {
            delay(retryDuration)
        }
        return true
    }
    // The range is inclusive, so retryTimes=2 allows three attempts and the default 0 tries once;
    // a delay still follows the final failure.
    for (i in 0..retryTimes) {
        if (doWork.invoke()) {
            return true
        }
        delay(retryDuration)
    }
    return false
}
