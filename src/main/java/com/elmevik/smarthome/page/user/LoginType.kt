/*
 * Int codes for login modes, held in state such as MutableState<Int>.
 */
package com.elmevik.smarthome.page.user

object LoginType {
  const val SMS = 1
  const val THIRD = 3
  const val PASSWORD = 2
  const val REGISTER = 4
}
