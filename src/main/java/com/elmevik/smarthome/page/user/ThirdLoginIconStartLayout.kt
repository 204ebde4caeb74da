/*
 * A constraint block that places an element 24dp below the title, on the end side of a vertical
 * center line.
 */
package com.elmevik.smarthome.page.user

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

private class ThirdLoginIconStartLayout(
  private val refTitle: ConstrainedLayoutReference,
  private val centerLine: ConstraintLayoutBaseScope.VerticalAnchor,
) : (ConstrainScope) -> Unit {
  override fun invoke(constrainAs: ConstrainScope) {
    constrainAs.top.linkTo(refTitle.bottom, 24.dp)
    // This mirrors ThirdLoginIconEndLayout: with a shared centerLine, the two 12dp margins leave a
    // 24dp gap centered on that line.
    constrainAs.start.linkTo(centerLine, 12.dp)
  }
}
