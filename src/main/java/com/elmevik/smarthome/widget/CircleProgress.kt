/*
 * Draws a circular progress ring on a Canvas: first a background arc covering the whole
 * sweepAngle, then a gradient arc on top whose length is a fraction of that sweep. The canvas is
 * rotated by startAngle, so both arcs start at local angle 0. With the default of -90, the ring
 * starts at the top.
 */
package com.elmevik.smarthome.widget

import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.tooling.preview.Preview
import com.elmevik.smarthome.theme.ElmevikTheme
import kotlin.math.min

/**
 * startAngle 起始角度
 * sweepAngle 进度扫过的角度
 * brush 圆弧画笔
 */
@Composable
fun CircleProgress(
    modifier: Modifier = Modifier,
    //进度
    progress: Float,
    startAngle: Float = -90.0f,
    sweepAngle: Float = 360.0f,
    brush: Brush = Brush.sweepGradient(
        // 渐变色
        0f to Color(0xFFA6E6A6),
        1f to Color(0xFF7ED17E),
        1f to Color(0xFFA6E6A6)
    ),
    backgroudColor: Color = MaterialTheme.colorScheme.secondaryContainer
) {

    Canvas(modifier = modifier.rotate(startAngle)) {
        // Uses the shorter side so the stroke scales with the smaller dimension; for example, a
        // 160×200 canvas gives a 10px stroke.
        val canvasSize = min(size.width, size.height)

        var strokeWidth = canvasSize / 16

        drawArc(
            color = backgroudColor,
            startAngle = 0f,
            sweepAngle = sweepAngle,
            useCenter = false,
            style = Stroke(
                width = strokeWidth,
                cap = StrokeCap.Round
            )
        )

        // progress is read as a percentage: progress 50 with the default 360 sweep draws 180
        // degrees, starting 3 degrees past the background arc's start.
        drawArc(
            brush = brush,
            startAngle = 3f,
            sweepAngle = (sweepAngle) * progress / 100,
            useCenter = false,
            style = Stroke(
                width = strokeWidth,
                cap = StrokeCap.Round
            )
        )
    }
}

// 预览
@Preview(showSystemUi = true)
@Composable
private fun CircleProgressPreview() {
    ElmevikTheme {
    }
}
