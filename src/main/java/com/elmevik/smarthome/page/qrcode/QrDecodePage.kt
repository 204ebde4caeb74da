/*
 * Builds the QR-scanning screen in Compose: a full-screen camera preview runs the view model's
 * image analysis use case on live frames, with a scan box, a title bar and two bottom buttons
 * drawn over it. The album button opens the system photo picker and hands the chosen image to the
 * view model's analyze. The torch button flips a local flag and sends it to the camera held in the
 * camera state. That same state object is passed to the preview. While it is null, a tap only
 * changes the icon and does not reach any camera.
 */
package com.elmevik.smarthome.page.qrcode

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.elmevik.smarthome.R
import com.elmevik.smarthome.widget.CameraPreviewView
import com.elmevik.smarthome.widget.ScanBoxView

/** 二维码识别界面 */
@Composable
fun QrDecodePage(
    navController: NavController
){
    /** 获取ViewModel，传递导航实例 */
    val model : QrDecodeViewModel = hiltViewModel()
    // The controller is assigned again on every recomposition, so the view model always holds the
    // controller passed to the latest call of this page.
    model.navController = navController

    /** 拍照实例 */
    val camera = remember { mutableStateOf<Camera?>(null) }
    /** 是否打开手电筒 */
    val isTorchEnabled = remember { mutableStateOf(false) }

    /** 选择相册图片 */
    val pickPhotoLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) {
        // The picker returns null when the user backs out without choosing, so only a real image
        // Uri reaches analyze.
        it?.let {
            model.analyze(it)
        }
    }

    // Box draws its children in declaration order, so the preview is at the bottom and the scan
    // box, header and buttons are layered over it.
    Box(modifier = Modifier.fillMaxSize()) {

        // 相机预览
        CameraPreviewView(
            modifier = Modifier.fillMaxSize(),
            state = camera,
            useCases = *arrayOf(model.imageAnalysis)
        )

        // 扫描框
        ScanBoxView(modifier = Modifier.fillMaxSize())

        // 头部栏目
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .systemBarsPadding()
                .padding(vertical = 8.dp, horizontal = 0.dp)
        ) {
            Text(
                text = "扫一扫",
                modifier = Modifier.align(Alignment.Center),
                color = MaterialTheme.colorScheme.surface,
                style = MaterialTheme.typography.titleSmall
            )

            // The size of 30dp with an inner padding of 3dp leaves a 24dp glyph inside a larger
            // touch area. Tapping it goes up one level in the navigation stack.
            Icon(
                painter = painterResource(id = R.drawable.arrow),
                contentDescription = "BACK",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp)
                    .size(30.dp)
                    .padding(3.dp)
                    .clickable { navController.navigateUp() },
                tint = MaterialTheme.colorScheme.surface
            )
        }

        // 相册按钮
        Column(
            modifier = Modifier
                .padding(start = 32.dp, bottom = 48.dp)
                .wrapContentSize()
                .align(Alignment.BottomStart)
                .clickable {
                    // ImageOnly limits the picker to images, and the result arrives in the
                    // launcher callback defined above.
                    pickPhotoLauncher.launch(
                        PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            .build()
                    )
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.album),
                contentDescription = "album",
                modifier = Modifier.size(40.dp)
            )
            Text(
                text = "相册",
                color = MaterialTheme.colorScheme.surfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // 手电筒按钮
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 32.dp, bottom = 48.dp)
                .wrapContentSize()
                .clickable {
                    // The flag is flipped first so that enableTorch receives the new value. For
                    // example, false becomes true and the torch is asked to turn on.
                    isTorchEnabled.value = !isTorchEnabled.value
                    camera.value?.cameraControl?.enableTorch(isTorchEnabled.value)
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(
                    id = if (isTorchEnabled.value) {
                        // Reading the mutable state here makes a torch tap recompose this image,
                        // so the icon follows the flag and not the camera's actual torch state.
                        R.drawable.torch_enabled
                    } else {
                        R.drawable.torch_disabled
                    }
                ),
                contentDescription = "torch",
                modifier = Modifier.size(40.dp)
            )
            // The label uses surfaceVariant to match the album label, while the header text uses
            // surface.
            Text(
                text = "手电筒",
                color = MaterialTheme.colorScheme.surfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
