package com.elmevik.smarthome

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the program as Android starts it, under Robolectric. App from the
 * manifest, MainActivity with the launcher intent, the backend stand-in on loopback. It writes the
 * screen it shows to target/start-screen.png and the route to target/start-screen.txt.
 * -Dstart.agree=true agrees to the agreement dialog first (the next page is then shown).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    @Test
    fun start() {
        val activity = AppDriver.launch().get()
        if (System.getProperty("start.agree") == "true") AppDriver.click("同意")
        AppDriver.idle()
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }
        for (window in AppDriver.windows()) {
            canvas.save()
            // a dialog's window is centred over the activity's, as the window manager places it
            if (window !== screen) canvas.drawColor(0x66000000)
            if (window !== screen) canvas.translate((screen.width - window.width) / 2f, (screen.height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File("target/start-screen.txt").writeText("route: ${AppDriver.route(activity)}\nscreen: target/start-screen.png\n")
        AppDriver.close()
    }
}
