/*
 * Configures Logback behind SLF4J and provides one application logger through Dagger. The init
 * block resets the logger context, sets the root logger to TRACE and attaches one appender: logcat
 * on Android, the console elsewhere. A later call to logback adds a daily rolling file appender to
 * the same root logger, so output then goes to both. Each encoder, policy and appender gets its
 * context before start() is called on it.
 */
package com.elmevik.app.core.provider

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.android.LogcatAppender
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.Appender
import ch.qos.logback.core.ConsoleAppender
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy

import dagger.Module
import dagger.Provides

import java.io.File

import javax.inject.Singleton

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Module
object LoggerProvider {

    init {
        LoggerFactory.getILoggerFactory().let {
            if (it is LoggerContext) {
                // Resetting drops whatever appenders and levels were configured before, so only
                // the appenders added here receive events.
                it.reset()
                LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME).let { logger ->
                    if (logger is ch.qos.logback.classic.Logger) {
                        logger.level = Level.TRACE
                        if (isAndroid()) logger.addAppender(logcatAppender(it))
                        else logger.addAppender(consoleAppender(it))
                    }
                }
            }
        }
    }

    private fun isAndroid(): Boolean {
        return "Dalvik" == System.getProperty("java.vm.name")
    }

    /**
     * The named logger has no appenders or level of its own, so it inherits TRACE and every
     * appender attached to the root logger.
     */
    private val logger: Logger by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { LoggerFactory.getLogger("AuSmart") }

    @Provides
    @Singleton
    fun provideLogger(): Logger {
        return logger
    }

    /**
     * Each call attaches one more file appender to the root logger. Calling it twice therefore
     * writes every line twice.
     */
    fun logback(logDir: File) {
        LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME).let { logger ->
            if (logger is ch.qos.logback.classic.Logger) {
                logger.level = Level.TRACE
                logger.loggerContext.let {
                    logger.addAppender(fileAppender(it, logDir))
                }
            }
        }
    }

    private fun logcatAppender(loggerContext: LoggerContext): Appender<ILoggingEvent> {
        return LogcatAppender().apply {
            context = loggerContext
            encoder = PatternLayoutEncoder().apply {
                // Only the message is written here, without the date and level that the console
                // and file patterns include.
                pattern = "%msg%n"
                context = loggerContext
                start()
            }
            name = "logcat"
            start()
        }
    }

    private fun fileAppender(loggerContext: LoggerContext, logDir: File): Appender<ILoggingEvent> {
        return RollingFileAppender<ILoggingEvent>().apply appender@{
            isAppend = true
            context = loggerContext
            encoder = PatternLayoutEncoder().apply {
                pattern = "%date{yyyy-MM-dd HH:mm:ss.SSS} %-5level %msg%n"
                context = loggerContext
                start()
            }
            rollingPolicy = TimeBasedRollingPolicy<ILoggingEvent>().apply {
                context = loggerContext
                // Without a separate file property, the active file name comes from this pattern:
                // one file per day in logDir, named by year, month and day.
                fileNamePattern = "${logDir.path}/%d{yyyyMMdd}.log"
                // Archives older than seven rollover periods are removed, which here means seven
                // days.
                maxHistory = 7
                // The policy needs its parent appender to know which file it is rolling.
                setParent(this@appender)
                start()
            }
            start()
        }
    }

    private fun consoleAppender(loggerContext: LoggerContext): Appender<ILoggingEvent> {
        return ConsoleAppender<ILoggingEvent>().apply {
            context = loggerContext
            encoder = PatternLayoutEncoder().apply {
                pattern = "%date{yyyy-MM-dd HH:mm:ss.SSS} %-5level %msg%n"
                context = loggerContext
                start()
            }
            name = "console"
            start()
        }
    }
}
