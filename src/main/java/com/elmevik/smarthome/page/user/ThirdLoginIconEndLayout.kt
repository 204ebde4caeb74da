/*
 * A constraint block that places an element 24dp below the title, on the start side of a vertical
 * center line.
 */
package com.elmevik.smarthome.page.user

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

private class ThirdLoginIconEndLayout(
  private val refTitle: ConstrainedLayoutReference,
  private val centerLine: ConstraintLayoutBaseScope.VerticalAnchor,
) : (ConstrainScope) -> Unit {
  override fun invoke(constrainAs: ConstrainScope) {
    constrainAs.top.linkTo(refTitle.bottom, 24.dp)
    // ThirdLoginIconStartLayout takes 12dp on the other side, so two elements sharing one
    // centerLine sit 24dp apart.
    constrainAs.end.linkTo(centerLine, 12.dp)
  }
}
