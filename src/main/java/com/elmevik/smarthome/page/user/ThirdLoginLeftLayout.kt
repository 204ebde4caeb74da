/*
 * A constraint block that stretches an element from the parent's start edge to 8dp before the
 * title, vertically aligned with the title.
 */
package com.elmevik.smarthome.page.user

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

private class ThirdLoginLeftLayout(
  private val refTitle: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
  /* Constrains title line left of text. */
  override fun invoke(constrainAs: ConstrainScope) {
    // Linking both top and bottom to the title centers the element on the title's vertical span.
    constrainAs.top.linkTo(refTitle.top)
    constrainAs.bottom.linkTo(refTitle.bottom)
    constrainAs.start.linkTo(constrainAs.parent.start)
    constrainAs.end.linkTo(refTitle.start, 8.dp)
    // The width fills the space that is left: with the title starting at 100dp, the width is 100 -
    // 8 = 92dp.
    constrainAs.width = Dimension.fillToConstraints
  }
}
