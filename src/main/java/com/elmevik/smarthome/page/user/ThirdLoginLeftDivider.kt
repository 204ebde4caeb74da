/*
 * Draws a 1px horizontal line at 40% opacity through the vertical middle of its area, fading from
 * transparent at the start to black at the end.
 */
package com.elmevik.smarthome.page.user

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private object ThirdLoginLeftDivider : (DrawScope) -> Unit by {
  /**
   * With y at half the height on both ends, the line stays level, for example at y = 10 in a
   * 20px-tall area.
   */
  it.drawLine(
    brush =
      Brush.horizontalGradient(
        0.0f to Color.Transparent,
        1f to Color.Black
      ),
    start = Offset(x = 0f, y = it.size.height / 2),
    end = Offset(x = it.size.width, y = it.size.height / 2),
    strokeWidth = 1f,
    alpha = 0.4f
  )
} {
  /* Draws the left divider line. */
}
