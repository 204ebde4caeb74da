/*
 * Groups a user record with its permission and role name lists.
 */
package com.elmevik.entity.vo

data class AppUserInfo(
    var appUser: UserInfo,
    var permissions: List<String>,
    var roles: List<String>
)
