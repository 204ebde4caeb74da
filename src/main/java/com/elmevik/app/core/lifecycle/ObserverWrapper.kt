/*
 * Forwards a change to the wrapped observer only if pending() was called since the last forwarded
 * change, and clears that flag atomically so that one mark delivers at most once. The optional
 * owner lets isAttachedTo match the wrapper to a LifecycleOwner; without an owner it returns
 * false.
 */
package com.elmevik.app.core.lifecycle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class ObserverWrapper<T>(
    observer: Observer<T>,
    owner: LifecycleOwner? = null
) : Observer<T> {

    private val _pending = AtomicBoolean(false)
    private val _observer: Observer<T> = observer
    private val _owner: LifecycleOwner? = owner

    override fun onChanged(t: T) {
        if (_pending.compareAndSet(true, false)) {
            _observer.onChanged(t)
        }
    }

    fun pending() {
        _pending.set(true)
    }

    fun isAttachedTo(owner: LifecycleOwner) = _owner?.let { it == owner } ?: false
}
