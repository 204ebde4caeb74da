/*
 * Shows the back camera in Compose by placing a CameraX PreviewView inside AndroidView. The
 * preview and any extra use cases are bound to the composition's lifecycle owner, and the
 * resulting Camera is written to state. Binding waits until the camera provider future completes,
 * then runs on the main executor. It happens once, when the view is created, so use cases passed
 * in later recompositions are not rebound.
 */
package com.elmevik.smarthome.widget

import android.view.ViewGroup

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat

/**
 * 动态预览控件
 */
@Composable
fun CameraPreviewView(
    modifier: Modifier = Modifier,
    state: MutableState<Camera?> = remember { mutableStateOf<Camera?>(null) },
    vararg useCases: UseCase
) {
    // Read here because the factory lambda is not composable and cannot access composition locals.
    val lifecycle = LocalLifecycleOwner.current
    AndroidView(
        factory = { context ->
            PreviewView(context).apply {
                // Makes the preview fill whatever size the modifier gives the AndroidView.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
                // Runs only from the future's listener, so get() returns at once instead of
                // blocking the main thread.
                val bindCamera: () -> Unit = {
                    // 绑定摄像头
                    val provider = cameraProviderFuture.get()
                    val selector = CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                        .build()
                    val preview = Preview.Builder().build().also { it.setSurfaceProvider(surfaceProvider) }
                    state.value = provider.bindToLifecycle(
                        lifecycle,
                        selector,
                        preview,
                        *useCases
                    )
                }
                // Listener callbacks run on the main thread, where bindToLifecycle has to be
                // called.
                cameraProviderFuture.addListener(
                    bindCamera,
                    ContextCompat.getMainExecutor(context)
                )
            }
        },
        modifier = modifier
    )
}
