/*
 * A constraint block that stretches an element from 8dp after the title to the parent's end edge,
 * vertically aligned with the title.
 */
package com.elmevik.smarthome.page.user

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

private class ThirdLoginRightLayout(
  private val refTitle: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
  /* Constrains title line right of text. */
  override fun invoke(constrainAs: ConstrainScope) {
    // Linking both top and bottom to the title centers the element on the title's vertical span.
    constrainAs.top.linkTo(refTitle.top)
    constrainAs.bottom.linkTo(refTitle.bottom)
    constrainAs.start.linkTo(refTitle.end, 8.dp)
    constrainAs.end.linkTo(constrainAs.parent.end)
    // In a 360dp parent with the title ending at 260dp, the width comes to 360 - 260 - 8 = 92dp.
    constrainAs.width = Dimension.fillToConstraints
  }
}
