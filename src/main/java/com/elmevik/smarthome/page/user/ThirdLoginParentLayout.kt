package com.elmevik.smarthome.page.user

import androidx.constraintlayout.compose.ConstrainScope

private object ThirdLoginParentLayout : (ConstrainScope) -> Unit by {
  /**
   * Pinned top, start and end only; with no bottom link, the element stays at the top.
   */
  it.top.linkTo(it.parent.top)
  it.start.linkTo(it.parent.start)
  it.end.linkTo(it.parent.end)
} {
  /* Parent constraint for third-party login header. */
}
