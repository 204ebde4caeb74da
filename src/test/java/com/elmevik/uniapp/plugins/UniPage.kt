package com.elmevik.uniapp.plugins

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.videogo.openapi.EZOpenSDK
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The mini-program page's side: the runtime stand-in, with the page's events kept as JSON. */
class UniPage(val context: Context = ApplicationProvider.getApplicationContext()) {
    val instance = UniSDKInstance(context)
    val events = Answers()

    init {
        instance.setEventListener { _, type, params -> events.invoke(JSONObject(params + ("type" to type))) }
    }

    /** uni.requireNativePlugin(name).method(...args, callbacks) */
    fun call(module: String, method: String, args: String, vararg callbacks: Answers): Any? =
        instance.callMethod(instance.requireNativePlugin(module), method, args, *callbacks)
}

/** The EZVIZ SDK as before its initLib, without an access token (its state outlives a test). */
fun freshEzviz() {
    EZOpenSDK::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
    EZOpenSDK::class.java.getDeclaredField("accessToken").apply { isAccessible = true }.set(EZOpenSDK::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null), null)
}

/** A JS callback: keeps each answer as JSON text; waits for them running the main looper. */
class Answers : UniJSCallback {
    private val answers = LinkedBlockingQueue<String>()

    override fun invoke(data: Any?) {
        answers.add(JSON.toJSONString(data))
    }

    override fun invokeAndKeepAlive(data: Any?) = invoke(data)

    fun next(timeoutMs: Long = 10_000): String {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            answers.poll(10, TimeUnit.MILLISECONDS)?.let { return it }
        }
        fail("no answer in $timeoutMs ms")
        return ""
    }

    fun json(timeoutMs: Long = 10_000): JSONObject = JSON.parseObject(next(timeoutMs))

    /** The next answer is this JSON (in any key order). */
    fun expect(json: String, timeoutMs: Long = 10_000) = assertEquals(JSON.parse(json), JSON.parse(next(timeoutMs)))

    fun none(waitMs: Long = 300): Boolean {
        Thread.sleep(waitMs)
        shadowOf(Looper.getMainLooper()).idle()
        return answers.isEmpty()
    }
}

/**
 * The system's media store, as far as the album needs it: a row's file is written at
 * <external storage>/<RELATIVE_PATH><DISPLAY_NAME>, where the file lists read it.
 */
class MediaStoreProvider : ContentProvider() {
    private var rows = 0

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val dir = File(Environment.getExternalStorageDirectory(), values!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        val file = File(dir.apply { mkdirs() }, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        return Uri.withAppendedPath(uri, "${rows++}").also {
            shadowOf(ApplicationProvider.getApplicationContext<Context>().contentResolver).registerOutputStreamSupplier(it) { FileOutputStream(file) }
        }
    }

    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        fun install() = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    }
}
