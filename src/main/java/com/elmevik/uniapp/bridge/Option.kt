/*
 * JSON key names shared with the mini program, read from event data for the device pages and
 * written into the token reply.
 */
package com.elmevik.uniapp.bridge

object Option {

    /**
     * 用户id
     */
    const val userId = "userId"

    /**
     * 访问令牌
     */
    const val token = "token"

    /**
     * 家庭id
     */
    const val homeId = "homeId"
    const val env = "env"

    // 配网参数
    const val productId = "productId"
    const val gatewayId = "gatewayId"
    const val categoryCode = "categoryCode"
    const val networkDistributeMode = "networkDistributeMode"
}
