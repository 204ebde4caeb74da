/*
 * A generic immutable key-value pair with data-class equality and copying.
 */
package com.elmevik.entity

data class KVPair<K, V>(val key: K, val value: V)
