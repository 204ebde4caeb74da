/*
 * Draws a scanner overlay: a translucent mask with a clear square hole, white corner brackets, and
 * a gradient line sweeping down through the hole. ScanBoxView sets up the colors and an endless
 * animation. Its Canvas computes one centered square and passes it to three DrawScope helpers in a
 * fixed order.
 */
package com.elmevik.smarthome.widget

import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.tooling.preview.Preview
import com.elmevik.smarthome.theme.ElmevikTheme
import kotlin.math.min

@Composable
fun ScanBoxView(
    modifier: Modifier,
) {
    // 扫描框背景颜色
    val maskColor: Color = Color(0x66000000)
    // 扫描框四角颜色
    val cornerStrokeColor: Color = Color.White
    // 扫描框 扫描线颜色
    val scanStrokeColor: Color = MaterialTheme.colorScheme.primary
    // 动画
    val infiniteTransition: InfiniteTransition = rememberInfiniteTransition("trans")
    // Goes linearly from 0 to 1 over 2000 ms and then restarts at 0, so the line sweeps from top
    // to bottom and jumps back to the top.
    val scanOffsetState: State<Float> = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "scan"
    )

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {

        Canvas(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            // A square whose side is two thirds of the shorter canvas side; a 900 x 1500 canvas
            // gives radius 300, so the square runs from (150, 450) to (750, 1050).
            val cropRect: Rect = Rect(
                center = Offset(size.width / 2, size.height / 2),
                radius = min(size.width, size.height) / 3
            )
            // The mask and its cleared hole are drawn first, so the Clear blend does not erase the
            // corners and scan line painted after it.
            drawMask(cropRect, maskColor)
            drawCornerLine(cropRect, cornerStrokeColor, 8f)
            // The State is passed, not its value, so the value is read inside the draw lambda and
            // each frame redraws without recomposing ScanBoxView.
            drawScanLine(cropRect, scanStrokeColor, 8f, scanOffsetState)
        }
    }

}

//绘制遮罩层
private fun DrawScope.drawMask(
    cropRect: Rect,
    maskColor: Color = Color(0x66000000)
) {
    drawRect(color = maskColor)
    // BlendMode.Clear wipes the pixels under cropRect whatever the color is, which cuts the hole
    // in the mask.
    drawRect(
        color = Color.Transparent,
        topLeft = cropRect.topLeft,
        size = cropRect.size,
        blendMode = BlendMode.Clear
    )
}

//绘制四角辅助线
private fun DrawScope.drawCornerLine(
    cropRect: Rect,
    cornerStrokeColor: Color = Color.White,
    cornerStrokeWidth: Float = 8f
) {
    // Each bracket arm is one sixth of the crop width, 100 px for a 600 px square. The offsets are
    // added or subtracted at each corner so that every arm points inward along an edge.
    val padding: Float = cropRect.width / 6
    val offsetX: Offset = Offset(padding, 0f)
    val offsetY: Offset = Offset(0f, padding)

    // 绘制左上角
    drawLine(
        color = cornerStrokeColor,
        start = cropRect.topLeft,
        end = cropRect.topLeft + offsetX,
        strokeWidth = cornerStrokeWidth,
        cap = StrokeCap.Round,
    )
    drawLine(
        color = cornerStrokeColor,
        start = cropRect.topLeft,
        end = cropRect.topLeft + offsetY,
        strokeWidth = cornerStrokeWidth,
        cap = StrokeCap.Round
    )
    // 绘制右上角
    drawLine(
        color = cornerStrokeColor,
        start = cropRect.topRight,
        end = cropRect.topRight - offsetX,
        strokeWidth = cornerStrokeWidth,
        cap = StrokeCap.Round
    )
    drawLine(
        color = cornerStrokeColor,
        start = cropRect.topRight,
        end = cropRect.topRight + offsetY,
        strokeWidth = cornerStrokeWidth,
        cap = StrokeCap.Round
    )
    // 绘制左下角
    drawLine(
        color = cornerStrokeColor,
        start = cropRect.bottomLeft,
        end = cropRect.bottomLeft + offsetX,
        strokeWidth = cornerStrokeWidth,
        cap = StrokeCap.Round
    )
    drawLine(
        color = cornerStrokeColor,
        start = cropRect.bottomLeft,
        end = cropRect.bottomLeft - offsetY,
        strokeWidth = cornerStrokeWidth,
        cap = StrokeCap.Round
    )
    // 绘制右下角
    drawLine(
        color = cornerStrokeColor,
        start = cropRect.bottomRight,
        end = cropRect.bottomRight - offsetX,
        strokeWidth = cornerStrokeWidth,
        cap = StrokeCap.Round
    )
    drawLine(
        color = cornerStrokeColor,
        start = cropRect.bottomRight,
        end = cropRect.bottomRight - offsetY,
        strokeWidth = cornerStrokeWidth,
        cap = StrokeCap.Round
    )
}

//绘制扫描线
private fun DrawScope.drawScanLine(
    cropRect: Rect,
    scanStrokeColor: Color = Color(0xFF2C67FD),
    scanStrokeWidth: Float = 8f,
    scanOffsetState: State<Float>,
) {
    // The color is full at the center and fades to transparent at both sides, which gives the line
    // soft ends.
    val lineBrush: Brush = Brush.linearGradient(
        colorStops = arrayOf(
            0.0f to Color.Transparent,
            0.5f to scanStrokeColor,
            1.0f to Color.Transparent,
        ),
        start = cropRect.centerLeft,
        end = cropRect.centerRight,
    )

    // The line travels the height minus the stroke width so that it stays inside the square. For
    // 600 px and 8 px, a value of 1 puts its top at cropRect.top + 592, so it ends at the bottom
    // edge.
    val offset: Offset = Offset(
        cropRect.left,
        cropRect.top + (cropRect.height - scanStrokeWidth) * scanOffsetState.value
    )
    val lineSize: Size = Size(cropRect.width, scanStrokeWidth)
    drawRect(brush = lineBrush, topLeft = offset, size = lineSize)
}

/**
 * The preview wraps the view in the app theme because the scan line color comes from
 * MaterialTheme.colorScheme.
 */
@Preview
@Composable
private fun ScanBoxViewPreview() {
    ElmevikTheme {
        ScanBoxView(modifier = Modifier.fillMaxSize())
    }
}
