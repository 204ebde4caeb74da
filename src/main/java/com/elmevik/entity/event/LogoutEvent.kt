/*
 * Marker class with no members or constructor parameters.
 */
package com.elmevik.entity.event

class LogoutEvent
