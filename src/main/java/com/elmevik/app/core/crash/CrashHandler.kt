/*
 * Handles uncaught exceptions by building a text report of device details and the full cause chain
 * with stack traces, sending it to the injected logger and, when a usable log directory is set,
 * writing it into a per-day subdirectory as a timestamped file. setLogDir must run before a crash
 * for any file to be written; until then, or if the directory could not be made, only the logger
 * gets the report.
 */
package com.elmevik.app.core.crash

import android.os.Build
import com.elmevik.app.core.extfunc.newLine
import dagger.Module
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import org.slf4j.Logger

@Module
class CrashHandler @Inject constructor(
    private val logger: Logger
) : Thread.UncaughtExceptionHandler {

    private var logDir: File? = null

    fun setLogDir(logDir: File) {
        // Keeps the directory only if it already is one or can be created; otherwise logDir
        // becomes null and saveCrashInfo2File returns early.
        this.logDir = if (logDir.exists() && logDir.isDirectory || logDir.mkdirs()) {
            logDir
        } else null
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        val crashName = ex.javaClass.simpleName
        val crashInfo = collectThrowableInfo(ex)
        logger.error(crashInfo)
        saveCrashInfo2File(crashName, crashInfo)
    }

    private fun collectThrowableInfo(t: Throwable): String = StringBuilder().apply {
        newLine("**************************************************")
            .newLine(" Device Brand    : ${Build.BRAND}")
            .newLine(" Device Model    : ${Build.MODEL}")
            .newLine(" Android Version : ${Build.VERSION.RELEASE}")
            .newLine("**************************************************")

        // Walks the cause chain, so each cause's class, message and frames follow its wrapper's.
        var x: Throwable? = t
        while (x != null) {
            newLine("${x.javaClass.name}: ${x.message}")
            x.stackTrace.forEach {
                newLine("at $it")
            }
            x = x.cause
        }
    }.toString()

    private fun saveCrashInfo2File(crashName: String, crashInfo: CharSequence) {
        val dir = logDir ?: return

        val timeMillis = System.currentTimeMillis()
        val logName = "${timeMillis}_$crashName.log"  // like: timeMillis_exception.log
        // Files from the same day, formatted as yyyyMMdd, share one subfolder.
        val subDirName = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(timeMillis)
        val subDir = File(dir, subDirName).takeIf {
            (it.exists() && it.isDirectory) || it.mkdirs()
        }
        subDir ?: return

        val logFile = File(subDir, logName)
        // Append is false, so a file with the same name is overwritten.
        val fos = FileOutputStream(logFile, false)
        fos.write(crashInfo.toString().toByteArray())
        fos.close()
    }
}
