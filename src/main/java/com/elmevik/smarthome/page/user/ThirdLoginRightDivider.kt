/*
 * Draws a 1px horizontal line at 40% opacity through the vertical middle of its area, fading from
 * black at the start to transparent at the end.
 */
package com.elmevik.smarthome.page.user

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private object ThirdLoginRightDivider : (DrawScope) -> Unit by {
  /**
   * The gradient runs the opposite way to ThirdLoginLeftDivider, so this line is darkest at its
   * start edge.
   */
  it.drawLine(
    brush =
      Brush.horizontalGradient(
        0.0f to Color.Black,
        1f to Color.Transparent
      ),
    start = Offset(x = 0f, y = it.size.height / 2),
    end = Offset(x = it.size.width, y = it.size.height / 2),
    strokeWidth = 1f,
    alpha = 0.4f
  )
} {
  /* Draws the right divider line. */
}
