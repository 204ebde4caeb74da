/*
 * Names two activation steps: Search and Activate.
 */
package com.elmevik.smarthome.page.activator

enum class ActivateStep {
    Search,
    Activate
}
