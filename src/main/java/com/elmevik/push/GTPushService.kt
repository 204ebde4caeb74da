/*
 * Extends the igexin SDK's PushService without adding or overriding anything.
 */
package com.elmevik.push

import com.igexin.sdk.PushService

class GTPushService : PushService()
