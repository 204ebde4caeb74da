/*
 * A MutableLiveData that wraps each observer in an ObserverWrapper. Every setValue marks all
 * wrappers pending, and a wrapper forwards a value only if it is pending, and then only once.
 * Wrappers start out not pending, so the latest value that LiveData replays to a new subscriber is
 * dropped. The map from the caller's observer to its wrapper lets the removal calls, which receive
 * the caller's observer, find the wrapper that the superclass actually holds.
 */
package com.elmevik.app.core.lifecycle

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

// Observers only receive values set after they subscribed, each at most once.
class MutableLiveEvent<T> : MutableLiveData<T>() {

    private val _observers: MutableMap<Observer<in T>, ObserverWrapper<in T>> = mutableMapOf()

    @MainThread
    override fun setValue(value: T) {
        // This must run before super.setValue because the superclass dispatches to active
        // observers inside that call.
        _observers.values.forEach {
            it.pending()
        }
        super.setValue(value)
    }

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        ObserverWrapper(observer, owner).also {
            // The same observer is rejected on a second registration whatever its owner, because
            // the map holds one wrapper per observer.
            if (_observers.putIfAbsent(observer, it) != null) {
                throw IllegalArgumentException("Cannot add the same observer with different lifecycles")
            }
            super.observe(owner, it)
        }
    }

    @MainThread
    override fun observeForever(observer: Observer<in T>) {
        ObserverWrapper(observer).also {
            if (_observers.putIfAbsent(observer, it) != null) {
                throw IllegalArgumentException("Cannot add the same observer with different lifecycles")
            }
            super.observeForever(it)
        }
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        _observers.remove(observer)?.let {
            super.removeObserver(it)
        }
    }

    @MainThread
    override fun removeObservers(owner: LifecycleOwner) {
        // The entries are copied first because removeObserver changes the map during the loop;
        // wrappers from observeForever have no owner and are skipped.
        _observers.entries.toList().forEach {
            if (it.value.isAttachedTo(owner)) removeObserver((it.key))
        }
        super.removeObservers(owner)
    }
}
